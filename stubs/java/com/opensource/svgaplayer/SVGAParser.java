package com.opensource.svgaplayer;

// Stand-in for the SVGA player's parser (a renderer no registry serves): parse reads the named
// asset on a background thread and hands an SVGAVideoEntity holding its bytes to onComplete on
// the main thread, or calls onError there when the asset can't be read. Nothing is decoded.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void parse(final String assetsName, final ParseCompletion callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                try {
                    InputStream in = context.getAssets().open(assetsName);
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        data = out.toByteArray();
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    data = null;
                }
                final byte[] result = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onError();
                        } else {
                            callback.onComplete(new SVGAVideoEntity(result));
                        }
                    }
                });
            }
        }).start();
    }
}
