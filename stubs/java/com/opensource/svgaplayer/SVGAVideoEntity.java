package com.opensource.svgaplayer;

// Stand-in for the SVGA player's parsed animation (a renderer no registry serves). It only holds
// the bytes SVGAParser read from the asset; nothing is decoded or rendered.

public class SVGAVideoEntity {

    final byte[] data;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
