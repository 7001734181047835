/*
 * Loads course-package and resource lists from bundled JSON assets, filters them, maps each match
 * to a DetailResource, and decodes asset images with JPEG recompression. The instance loaders
 * getPKGByPeriod, getPKGByType and getDetailByPkg share resTotalList: each clears it, refills it
 * and posts it on the default EventBus. The first two also grow pageList and post it. The static
 * methods getTopicCourseByNameAndSubjects and getResByPCAndRC build their own result and return it
 * without posting. getBitmap opens an asset and passes the decoded image through compressImage.
 */
package com.galnelio.primary.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melveren.utillibrary.FileUtil;
import com.melveren.utillibrary.GsonUtil;
import com.melveren.utillibrary.base.BaseApplication;
import com.galnelio.primary.App;
import com.galnelio.primary.bean.Course;
import com.galnelio.primary.bean.Course2;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.eventbusbean.EBDetailBean;
import com.galnelio.primary.eventbusbean.EBResourceBean1;
import com.galnelio.primary.eventbusbean.EBResourceTitle;
import com.galnelio.primary.eventbusbean.FailBean;
import com.galnelio.primary.net.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AssetsUtils {

    /**
     * Shared result of the three instance loaders. The getter returns this same instance, so a
     * later load clears and refills a list that an earlier caller still holds.
     */
    private List<DetailResource> resTotalList = new ArrayList<>();
    /**
     * Distinct xueke values in first-seen order. No method here clears it, so subjects from
     * successive loads on one instance accumulate.
     */
    private List<String> pageList = new ArrayList<>();

    public List<DetailResource> getDetailResourceList() {
        return resTotalList;
    }
    public List<String> getPageList() {
        return pageList;
    }

    /**
     * 通过文件名获取首页资源包数据
     *
     * @param context
     * @param filename
     */
    public void getPKGByPeriod(Context context, String filename, String period, String type) {
        String data = StringUtils.readAssetsText(context, filename);
        // A result containing this text is treated as a failed read. The method returns before
        // clearing, which leaves the previous list in place and posts no events.
        if (data.contains("读取错误，请检查文件名")) return;
        resTotalList.clear();
        List<Course> list = GsonUtil.toList(data, Course.class);
        for (Course course : list) {
            boolean flag = false;
            // The 五四制 period is matched by version or name alone; status, nianji and rsptype are
            // not checked in this branch.
            if (period.equals("五四制")){
                if (TextUtils.equals(course.getRspver(),"鲁教版") || (course.getRspname() != null && course.getRspname().contains("五四制度"))) {
                    flag = true;
                }
            } else {
                // Every other period needs status "1" plus exact matches on both nianji and
                // rsptype.
                if (TextUtils.equals("1", course.getStatus())
                        && TextUtils.equals(course.getNianji(), period)
                        && TextUtils.equals(course.getRsptype(), type)) {
                    flag = true;
                }
            }
            if (flag) {
                // Fields are copied one to one from the bean, and detail and type both receive
                // rsptype.
                DetailResource detailResource = new DetailResource();
                detailResource.setResourceCode(course.getRspcode());//rspcode
                detailResource.setDetail(course.getRsptype());
                detailResource.setSubject(course.getXueke());//xueke
                detailResource.setName(course.getRspname());
                detailResource.setPeriod(course.getNianji());//nianji
                detailResource.setTeach(course.getJiaoshi());//jiaoshi
                detailResource.setType(course.getRsptype());
                detailResource.setRspver(course.getRspver());
                // The cover is a relative path built from the code, e.g. rspcode "X01" gives
                // "output/X01.jpg".
                String coverUrl = "output/" + detailResource.getResourceCode() + ".jpg";
                detailResource.setCover(coverUrl);
                resTotalList.add(detailResource);

                if (!pageList.contains(course.getXueke())) {
                    pageList.add(course.getXueke());
                }
            }
        }
        // Both events are posted even when nothing matched, so subscribers receive an empty list
        // rather than no update.
        EventBus.getDefault().post(new EBResourceBean1(resTotalList));
        EventBus.getDefault().post(new EBResourceTitle(pageList));
    }

    /**
     * 通过文件名和关键字获取-专题课资源包数据
     *
     * @param context
     * @param type
     */
    public static List<DetailResource> getTopicCourseByNameAndSubjects(Context context, String type, String[] keyWords, String[] subjects) {
        // A fresh list per call, unlike the shared field, so results from different calls are
        // independent.
        List<DetailResource> resTotalList = new ArrayList<>();
        try {
            // Always reads the fixed asset rsp-apk.json, whatever the caller is loading.
            InputStream inputStream = context.getAssets().open("rsp-apk.json");
            String data = FileUtil.toString(inputStream);

            List<Course> courses = GsonUtil.toList(data, Course.class);
            if (courses.size() > 0) {
                for (Course course : courses) {
                    // Filtering has three stages: rsptype must equal type, at least one keyword
                    // must occur in rspname, and xueke must equal one of subjects. An empty
                    // keyWords array therefore matches nothing.
                    if (course.getRsptype().equals(type)) {
                        boolean flag = false;
                        for (String key : keyWords) {
                            if (course.getRspname().contains(key)) {
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            flag = false;
                            // A null subjects array disables the subject filter, while an empty
                            // array matches nothing.
                            if (subjects != null) {
                                for (String subject : subjects) {
                                    if (course.getXueke().equals(subject)) {
                                        flag = true;
                                        break;
                                    }
                                }
                            } else {
                                flag = true;
                            }
                        } else {
                            continue;
                        }
                        if (flag) {
                            DetailResource detailResource = new DetailResource();
                            detailResource.setResourceCode(course.getRspcode());//rspcode == resourceCode
                            detailResource.setDetail(course.getRsptype());
                            detailResource.setSubject(course.getXueke());//xueke
                            detailResource.setName(course.getRspname());
                            detailResource.setPeriod(course.getNianji());//nianji
                            detailResource.setTeach(course.getJiaoshi());//jiaoshi
                            detailResource.setType(course.getRsptype());
                            detailResource.setRspver(course.getRspver());
                            String coverUrl = "output/" + detailResource.getResourceCode() + ".jpg";
                            detailResource.setCover(coverUrl);
                            resTotalList.add(detailResource);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A failed open or read returns the empty list rather than null.
            e.printStackTrace();
        }

        return resTotalList;
    }

    /**
     * 通过文件名和类型获取首页资源包数据
     *
     * @param context
     * @param filename
     * @param type
     */
    public void getPKGByType(Context context, String filename, String type, String keyWord, String key2) {
        String data = StringUtils.readAssetsText(context, filename);
        if (data.contains("读取错误，请检查文件名")) return;
        resTotalList.clear();
        // Entries are parsed as raw JSON objects rather than Course beans, so fields are read by
        // key and rspver is never set on these results.
        JSONArray courseArray = JSONObject.parseArray(data);
        int s = courseArray.size();
        for (int i = 0; i < s; i++) {
            JSONObject course = courseArray.getJSONObject(i);
            // Entries without a status key, or with any status other than "1", are skipped before
            // the name tests.
            if (course.containsKey("status")
                    && course.getString("status").equals("1")) {
                // There are two ways to match: rsptype equals type and rspname contains keyWord,
                // or rspname contains key2 whatever its type. With key2 "K", an active entry named
                // "K review" is kept even if its rsptype differs.
                if ((course.containsKey("rsptype") && type.equals(course.getString("rsptype")) && course.getString("rspname").contains(keyWord))
                        || course.getString("rspname").contains(key2)) {
                    DetailResource detailResource = new DetailResource();
                    detailResource.setResourceCode(course.getString("rspcode"));//rspcode
                    detailResource.setDetail(course.getString("rsptype"));
                    detailResource.setSubject(course.getString("xueke"));//xueke
                    detailResource.setName(course.getString("rspname"));
                    detailResource.setPeriod(course.getString("nianji"));//nianji
                    detailResource.setTeach(course.getString("jiaoshi"));//jiaoshi
                    detailResource.setType(course.getString("rsptype"));

                    String coverUrl = "output/" + detailResource.getResourceCode() + ".jpg";
                    detailResource.setCover(coverUrl);
                    resTotalList.add(detailResource);

                    if (!pageList.contains(course.getString("xueke"))) {
                        pageList.add(course.getString("xueke"));
                    }
                }
            }
        }
        EventBus.getDefault().post(new EBResourceBean1(resTotalList));
        EventBus.getDefault().post(new EBResourceTitle(pageList));
    }

    /**
     * 获取详情页资源数据
     *
     * @param rspCode
     * @param resourceCode
     */
    public static DetailResource getResByPCAndRC(String rspCode, String resourceCode) {
        // Stays null when no entry has the requested rscode, and also when anything throws,
        // because every exception is caught.
        DetailResource detailResource = null;
        try {
            // The asset name is the package code plus ".json", e.g. rspCode "P1" opens "P1.json".
            InputStream inputStream = BaseApplication.get().getAssets().open(rspCode + ".json");

            String data = FileUtil.toString(inputStream);

            List<Course2> courses = GsonUtil.toList(data, Course2.class);

            // The loop does not stop on a match, so when several entries share resourceCode the
            // last one wins.
            for (Course2 course : courses) {
                if (course.getRscode().equals(resourceCode)) {
                    detailResource = new DetailResource();
                    detailResource.setResourceCode(course.getRspcode());//rspcode == resourceCode
                    detailResource.setDetail(course.getRstype());//rstype
                    detailResource.setSubject(course.getXueke());//xueke
                    detailResource.setName(course.getRsname());//rsname
                    detailResource.setPeriod(course.getNianji());//nianji
                    detailResource.setTeach(course.getJiaoshi());//jiaoshi
                    detailResource.setType(course.getRstype());//rstype
                    detailResource.setRspver(course.getRsver());
                    // A non-empty rscoverurl is appended to the media host. Otherwise the cover is
                    // a PNG path on the upload server built from rspcode and rscode.
                    if (!TextUtils.isEmpty(course.getRscoverurl())) {
                        String coverUrl = "http://vod.media-host.example" + course.getRscoverurl();
                        detailResource.setCover(coverUrl);
                    } else {
                        String coverUrl = "http://www.media-upload.example:8080/uploads/resource/" + course.getRspcode() + "/" + course.getRscode() + ".png";
                        detailResource.setCover(coverUrl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailResource;
    }

    /**
     * 通过资源包编号获取资源数据
     *
     * @param context
     * @param fileName
     */
    public void getDetailByPkg(Context context, String fileName) {
        Log.i("TAG","======="+fileName);
        String data = StringUtils.readAssetsText(context, fileName);
        // Unlike the other loaders, a failed read posts FailBean so that subscribers learn of it.
        if (data.contains("读取错误，请检查文件名")) {
            EventBus.getDefault().post(new FailBean());
            return;
        }
        resTotalList.clear();
        JSONArray courseArray;
        try {
            // The asset may be an object whose "rs" field holds the array, or a bare array. If
            // this parse throws, the whole text is parsed as an array instead.
            JSONObject dataObject = JSONObject.parseObject(data);
            courseArray = JSONObject.parseArray(dataObject.getString("rs"));
        } catch (Exception e) {
            courseArray = JSONObject.parseArray(data);
        }
        int s = courseArray.size();
        for (int i = 0; i < s; i++) {
            JSONObject course = courseArray.getJSONObject(i);
            // Entries without rscode are skipped, so the result can be shorter than the array.
            if (course.containsKey("rscode")) {
                DetailResource detailResource = new DetailResource();
                detailResource.setResourceCode(course.getString("rscode"));
                detailResource.setParentCode(course.getString("rspcode"));
                detailResource.setName(course.getString("rsname"));
                detailResource.setTeach(course.getString("jiaoshi"));
                // Packages with these two prefixes always use the constructed upload URL and
                // ignore rscoverurl, as do entries without one. All other entries prefix
                // rscoverurl.
                if (!fileName.startsWith("RSP_KSH_0")
                        && !fileName.startsWith("RSP_HEZ_0") && !TextUtils.isEmpty(course.getString("rscoverurl"))) {
                    String coverUrl = "http://vod.media-host.example" + course.getString("rscoverurl");
                    detailResource.setCover(coverUrl);
                } else {
                    String coverUrl = "http://www.media-upload.example:8080/uploads/resource/" + course.getString("rspcode") + "/" + course.getString("rscode") + ".png";
                    detailResource.setCover(coverUrl);
                }
                resTotalList.add(detailResource);
            }
        }
        // Posts the list whether or not anything matched.
        EventBus.getDefault().post(new EBDetailBean(resTotalList));
    }

    /**
     * 根据路径名获取Bitmap
     *
     * @param fileName
     * @return
     */
    public static Bitmap getBitmap(String fileName) {
        // Uses the application instance's assets, so no Context parameter is needed.
        AssetManager am = App.getInstance().getResources().getAssets();
        InputStream is = null;
        Bitmap bitmap;
        try {
            is = am.open(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution before recompression.
            options.inSampleSize = 1;
            bitmap = compressImage(BitmapFactory.decodeStream(is, null, options));
            is.close();
        } catch (IOException e) {
            // A missing asset is logged and returns null, so callers must handle null.
            Log.d("ImageLoader", "Image not found");
            return null;
        }
        return bitmap;
    }

    /**
     * Re-encodes an image as JPEG until the encoded size is at most 200 KB, then decodes those
     * bytes into a new Bitmap. Sizes use integer division, so 200.9 KB counts as 200 and passes.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality steps through 90, 80 and so on down to 0 after the first try at 100. For
        // example, 500 KB at 100, then 300 KB at 90, then 180 KB at 80 stops the loop, and the
        // 80-quality bytes are decoded.
        int quality = 90;
        // If 200 KB is never reached, the loop stops after quality 0.
        while (baos.toByteArray().length / 1024 > 200 && quality >= 0) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos); // 这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned Bitmap comes from JPEG bytes, so any alpha channel of the source is lost.
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }

}
