package com.galnelio.primary.activity;

import android.content.Context;
import android.content.Intent;

import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.eventbusbean.EBResourceBean1;
import com.galnelio.primary.eventbusbean.EBResourceTitle;
import com.galnelio.primary.utils.AssetsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题课堂/微课堂课程列表：SpecialActivity 的界面和操作，课程按类别、任一关键字和学科过滤
 * （AssetsUtils.getTopicCourseByNameAndSubjects）。
 */
public class SpecialActivity2 extends SpecialActivity {
    /**
     * Extra keys shared by start() and loadCourses(); both must use the same names.
     */
    private static final String TYPE_EXTRA = "type";
    private static final String KEY_WORDS_EXTRA = "keyWords";
    private static final String SUBJECTS_EXTRA = "subjects";

    public static void start(Context context, String title, String type, String[] keyWords) {
        // No subject filter: the subjects extra is null.
        start(context, title, type, keyWords, null);
    }

    /**
     * @param title    shown as the screen title (extra p1)
     * @param type     course category (rsptype), e.g. 专题课堂 or 微课堂
     * @param keyWords a course is listed when its name holds any of them
     * @param subjects when not null, only courses of these subjects are listed
     */
    public static void start(Context context, String title, String type, String[] keyWords, String[] subjects) {
        Intent intent = new Intent(context, SpecialActivity2.class);
        // The callers pass the application context, which needs a new task to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("p1", title);
        intent.putExtra(TYPE_EXTRA, type);
        intent.putExtra(KEY_WORDS_EXTRA, keyWords);
        intent.putExtra(SUBJECTS_EXTRA, subjects);
        context.startActivity(intent);
    }

    /**
     * Loads with AssetsUtils.getTopicCourseByNameAndSubjects instead of SpecialActivity's loader.
     */
    @Override
    protected void loadCourses() {
        final String type = getIntent().getStringExtra(TYPE_EXTRA);
        final String[] keyWords = getIntent().getStringArrayExtra(KEY_WORDS_EXTRA);
        final String[] subjects = getIntent().getStringArrayExtra(SUBJECTS_EXTRA);
        // The asset lookup runs off the main thread, and the results come back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DetailResource> list = AssetsUtils.getTopicCourseByNameAndSubjects(SpecialActivity2.this, type, keyWords, subjects);
                // One tab per subject, in the order the courses bring them, as in the other lists.
                final List<String> titles = new ArrayList<>();
                // Duplicates are dropped with a linear contains check, so each subject gives one
                // tab; a null subject also counts as one value.
                for (DetailResource resource : list) {
                    if (!titles.contains(resource.getSubject())) {
                        titles.add(resource.getSubject());
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may close while loading, so nothing is delivered to a
                        // finishing or destroyed activity.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // The courses go in before the titles, the order SpecialActivity expects.
                        onResourcesLoaded(new EBResourceBean1(list));
                        onTitlesLoaded(new EBResourceTitle(titles));
                    }
                });
            }
        }).start();
    }
}
