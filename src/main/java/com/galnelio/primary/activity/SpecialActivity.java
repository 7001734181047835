/*
 * Shows one topic's courses on a D-pad driven screen: a horizontal strip of tab titles on top, a
 * two-row course grid paged six items at a time, and a one-row shadow strip under the grid.
 * loadCourses runs AssetsUtils.getPKGByType on a worker thread. Courses and titles then reach the
 * activity as EventBus events handled on the main thread: onResourcesLoaded fills
 * finalResourceList, and onTitlesLoaded shows page 1. resourceList, changePosition and sumPosition
 * are the shared paging state. The tab focus listener, onTitlesLoaded and updateList each cut the
 * current page from resourceList with getCheckList and rebuild the shadow strip from it, while
 * onKeyDown moves focus between the arrows, turns pages and picks arrow drawables by page edge.
 */
package com.galnelio.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.adapter.ChildViewAdapter;
import com.galnelio.primary.adapter.ResourceTopAdapter;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.eventbusbean.EBResourceBean1;
import com.galnelio.primary.eventbusbean.EBResourceTitle;
import com.galnelio.primary.utils.AssetsUtils;
import com.galnelio.primary.utils.CustomToast;
import com.galnelio.primary.view.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 专题课堂详情页（显示专题列表以及专题课程）
 **/
public class SpecialActivity extends BaseActivity {
    private ImageView leftImg, rightImg;
    /**
     * resContent is the two-row course grid; resContentShadow is a one-row strip that the scroll
     * listener set up in initData keeps in step with it horizontally.
     */
    private CustomRecyclerView resBanner, resContent, resContentShadow;

    private TextView page , title;
    /**
     * Screen size in pixels, read once in initData and used to scale every margin and item size.
     */
    private int width, height;
    private ResourceTopAdapter resourceTopAdapter;
    private ChildViewAdapter resourceAdapter, resourceShadowAdapter;

    /**
     * Tab titles shown by resourceTopAdapter, cleared and refilled in place by onTitlesLoaded.
     */
    private List<String> pagelist = new ArrayList<>();
    /**
     * Working list that paging reads from; it is reset to a copy of finalResourceList whenever
     * page 1 is rebuilt.
     */
    private List<DetailResource> resourceList = new ArrayList<>();
    /**
     * Cells for the shadow strip: the odd-indexed items of the current page, plus a blank-cover
     * cell when the page has an odd count.
     */
    private List<DetailResource> resourceShadowList = new ArrayList<>();
    /**
     * p1 becomes the screen title; both values are passed to the loader together with the fixed
     * category string.
     */
    private String p1, p2;
    /**
     * True while focus is inside the top tab strip; it lets the tab listener tell focus entering
     * the strip apart from focus moving between tabs.
     */
    private boolean isfocusTop = false;
    /**
     * Index of the last tab that took focus. Focus is sent back to it when it re-enters the strip,
     * and the top adapter marks it when a course gains focus.
     */
    private int lastPosition = 0;
    /**
     * Full course list as loaded; it is never paged directly, only copied into resourceList.
     */
    private List<DetailResource> finalResourceList = new ArrayList<>();
    /**
     * changePosition is the 1-based current page and sumPosition is the page count.
     */
    private int changePosition = 1, sumPosition = 1, pageSize = 6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        // Registered before initData, so the subscriber methods are in place before loadCourses
        // starts the loading thread.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        resBanner = findViewById(R.id.resBanner);                                  //顶部控件
        resContent = findViewById(R.id.gv_title);                                  //课程控件
        resContentShadow = findViewById(R.id.gv_content_shadow);                  //课程阴影控件（为什么要有它，因为单偶数问题）
        leftImg = findViewById(R.id.iv_left);                                      //向左切换页面
        rightImg = findViewById(R.id.iv_right);                                    //向右切换页面
         page = findViewById(R.id.tv_page);                                       //页码
         title = findViewById(R.id.title);                                        //专题课堂
    }

    public void initData() {
        //获取窗口宽高
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        //按屏幕比例设置边距
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) resBanner.getLayoutParams();
        // Margins are fractions of the screen: on a 1920x1080 display this gives a left margin of
        // 120 px and a top margin of (int) 89.996 = 89 px.
        params.setMargins((int) (width * 0.0625), (int) (height * 0.08333), 0, 0);
        resBanner.setLayoutParams(params);

        ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) resContent.getLayoutParams();
        params1.setMargins((int) (width * 0.0625), (int) (height * 0.06481), 0, 0);
        resContent.setLayoutParams(params1);

        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) leftImg.getLayoutParams();
        params2.setMargins(0, (int) (height * 0.874), (int) (width * 0.015), 0);
        leftImg.setLayoutParams(params2);

        ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) rightImg.getLayoutParams();
        params3.setMargins((int) (width * 0.015), (int) (height * 0.874), 0, 0);
        rightImg.setLayoutParams(params3);

        ConstraintLayout.LayoutParams params4 = (ConstraintLayout.LayoutParams) page.getLayoutParams();
        params4.setMargins(0, (int) (height * 0.885), 0, 0);
        page.setLayoutParams(params4);

        ConstraintLayout.LayoutParams params5 = (ConstraintLayout.LayoutParams) title.getLayoutParams();
        params5.setMargins(0, (int) (height * 0.100), 0, 0);
        title.setLayoutParams(params5);

        p1 = getIntent().getStringExtra("p1");                                 //获取跳转传进来的数据
        p2 = getIntent().getStringExtra("p2");
        title.setText(p1);
        //设置Adapter
        resourceTopAdapter = new ResourceTopAdapter(this, pagelist, (int) (width * 0.104), (int) (height * 0.1009));//顶部标签
        GridLayoutManager mgr = new GridLayoutManager(this, 1);
        mgr.setOrientation(GridLayoutManager.HORIZONTAL);
        resBanner.setLayoutManager(mgr);
        resBanner.setAdapter(resourceTopAdapter);

        //课程列表
        List<DetailResource> list = new ArrayList<>();
        resourceAdapter = new ChildViewAdapter(this, list, (int) (width * 0.30208), (int) (height * 0.30185));
        // Two spans in horizontal orientation fill each column top first, then bottom, so even
        // page indices sit in the top row and odd ones in the bottom row.
        GridLayoutManager mgr1 = new GridLayoutManager(this, 2);
        mgr1.setOrientation(GridLayoutManager.HORIZONTAL);
        resContent.setLayoutManager(mgr1);
        resContent.setAdapter(resourceAdapter);
        //奇数偶数问题
        List<DetailResource> list1 = new ArrayList<>();
        // Same cell size as the grid but a single span, so the shadow strip shows one cell per
        // grid column; on 1920x1080 each cell is 579 x 325 px.
        resourceShadowAdapter = new ChildViewAdapter(this, list1, (int) (width * 0.30208), (int) (height * 0.30185));
        resourceShadowAdapter.setIsShadow(true);
        GridLayoutManager mgr2 = new GridLayoutManager(this, 1);
        mgr2.setOrientation(GridLayoutManager.HORIZONTAL);
        resContentShadow.setLayoutManager(mgr2);
        resContentShadow.setAdapter(resourceShadowAdapter);

        resContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the horizontal distance is forwarded, which keeps each shadow cell under
                // its grid column while the grid scrolls.
                resContentShadow.scrollBy(dx, 0);
            }
        });

        resourceTopAdapter.setOnItemFocusChangeListener(new ResourceTopAdapter.OnItemFocusChangeListener() {
            @Override
            public void focusChange(int position, boolean hasFocus) {
                // When focus first enters the strip from elsewhere, it is redirected to the tab at
                // lastPosition if that tab's view is laid out. If not, the tab that actually took
                // focus is handled below as usual.
                if (!isfocusTop && hasFocus) {
                    isfocusTop = true;
                    RecyclerView.ViewHolder holder = resBanner.findViewHolderForAdapterPosition(lastPosition);
                    if (null != holder) {
                        holder.itemView.requestFocus();
                        return;
                    }
                }
                // Any tab gaining focus resets paging to page 1 of the full list.
                if (hasFocus) {
                    lastPosition = position;
                    isfocusTop = true;

                    if (pagelist.size() > position || position == 0) {
                        resourceList.clear();
                        resourceList.addAll(finalResourceList);
                        Log.i("TAG", "有多少集" + resourceList.size());
                        changePosition = 1;
                        // sumPosition is the ceiling of size / pageSize: 13 items give 13 / 6 + 1
                        // = 3 pages, 12 items give exactly 2, and 0 items give 0, which is raised
                        // to 1 below.
                        if (resourceList.size() % pageSize == 0) {
                            sumPosition = resourceList.size() / pageSize;
                        } else {
                            sumPosition = resourceList.size() / pageSize + 1;
                        }
                        if (sumPosition == 0)                                       //没有数据时至少显示一页
                            sumPosition = 1;
                        page.setText(changePosition + "/" + sumPosition);           //设置页标

                        List<DetailResource> list;
                        // The first page takes at most pageSize items. getCheckList is never
                        // asked to read past the end of the list.
                        if (resourceList.size() >= pageSize) {
                            list = getCheckList(resourceList, 0, pageSize);
                            resourceAdapter.UpdatePage(list);
                        } else {
                            list = getCheckList(resourceList, 0, resourceList.size());
                            resourceAdapter.UpdatePage(list);
                        }

                        //更改阴影数据源
                        resourceShadowList.clear();

                        // Odd indices are the bottom-row items. For a page of 5 items the grid has
                        // columns (0,1), (2,3) and (4); the shadow gets items 1 and 3 plus the
                        // blank cell, three cells for three columns.
                        for (int i = 0; i < list.size(); i++) {
                            if (i % 2 == 1) {
                                resourceShadowList.add(list.get(i));
                            }
                        }
                        // When the page's item count is odd, a blank-cover placeholder is appended
                        // so the shadow row gets one extra cell, under the page's last column.
                        if (list.size() % 2 == 1) {
                            DetailResource blankCell = new DetailResource();
                            blankCell.setCover("dataimage/blank.png");
                            resourceShadowList.add(blankCell);
                        }
                        resourceShadowAdapter.UpdatePage(resourceShadowList);
                    }
                }
            }
        });

        // A course gaining focus means focus has left the strip. Clearing isfocusTop makes the
        // next tab focus go through the redirect above, and the top adapter is told which tab to
        // mark.
        resourceAdapter.setOnItemFocusChangeListener(new ResourceTopAdapter.OnItemFocusChangeListener() {
            @Override
            public void focusChange(int position, boolean hasFocus) {
                if (hasFocus) {
                    isfocusTop = false;
                    resourceTopAdapter.setLastfocus(lastPosition);
                    resourceTopAdapter.notifyItemChanged(lastPosition);
                }
            }
        });

        resourceTopAdapter.setOnMItemClickListener(new ResourceTopAdapter.onMItemClickListener() {
            @Override
            public void onClick(int position) {

            }
        });

        resourceAdapter.setOnMItemClickListener(new ResourceTopAdapter.onMItemClickListener() {
            @Override
            public void onClick(int position) {
                // The click position is checked against resourceList before it indexes
                // resourceAdapter.getList(). Both the DetailResource and its cover are passed on to
                // DetailActivity.
                if (position < resourceList.size()) {
                    Intent intent = new Intent(SpecialActivity.this, DetailActivity.class);
                    intent.putExtra("detail", resourceAdapter.getList().get(position));
                    intent.putExtra("imgUrl", resourceAdapter.getList().get(position).getCover());
                    startActivity(intent);
                }
            }
        });

        // Started after every adapter and listener is set up, because the subscriber methods below
        // use them.
        loadCourses();
    }

    protected void loadCourses() {
        // 启动一个新线程来处理耗时操作
         Runnable runnable=new Runnable() {
            @Override
            public void run() {

                // Runs on a plain new Thread, one per call; the return value of getPKGByType is
                // not used here.
                new AssetsUtils().getPKGByType(SpecialActivity.this,"rsp-apk.json",
                        "专题课堂", p1, p2);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy to match the register call in onCreate, so events stop
        // reaching this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取所有课程数据，赋值给resourceList和finalResourceList
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResourcesLoaded(EBResourceBean1 bean) {
        // Only the lists are replaced here; no adapter or page label is updated. The grid shows
        // these items once onTitlesLoaded, a tab focus or a page turn rebuilds a page.
        resourceList.clear();
        finalResourceList.clear();
        resourceShadowList.clear();
        resourceList.addAll(bean.getList());
        finalResourceList.addAll(bean.getList());
    }


    /**
     * 获取所有标题赋值给pagelist
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitlesLoaded(EBResourceTitle event) {
        // Page 1 below is built from whatever finalResourceList holds now. If this event arrives
        // before onResourcesLoaded, the page is empty and the label reads 1/1.
        pagelist.clear();
        pagelist.addAll(event.getList());
        resourceTopAdapter.notifyDataSetChanged();
        //刚开始进来默认将第一个标签，的内容显示出来
        if (pagelist.size() > 0) {
            resourceList.clear();
            resourceList.addAll(finalResourceList);
            changePosition = 1;

            //初始化默认页码值
            if (resourceList.size() % pageSize == 0) {
                sumPosition = resourceList.size() / pageSize;
            } else {
                sumPosition = resourceList.size() / pageSize + 1;
            }
            if (sumPosition == 0)                                        //没有数据时至少显示一页
                sumPosition = 1;
            page.setText(changePosition + "/" + sumPosition);

            //每页显示6个数据
            List<DetailResource> list1;
            if (resourceList.size() >= pageSize) {
                list1 = getCheckList(resourceList, 0, pageSize);
                resourceAdapter.UpdatePage(list1);
            } else {
                list1 = getCheckList(resourceList, 0, resourceList.size());
                resourceAdapter.UpdatePage(list1);
            }

            //更改阴影数据源
            resourceShadowList.clear();

            for (int i = 0; i < list1.size(); i++) {
                if (i % 2 == 1) {
                    resourceShadowList.add(list1.get(i));
                }

            }
            if (list1.size() % 2 == 1) {
                DetailResource blankCell = new DetailResource();
                blankCell.setCover("dataimage/blank.png");
                resourceShadowList.add(blankCell);
            }
            resourceShadowAdapter.UpdatePage(resourceShadowList);
        }
    }

    @Override
    public void HandlerListening(Message msg) {

    }


    //数组分页切割
    private List<DetailResource> getCheckList(List<DetailResource> list, int StartCount, int stopCount) {
        // Copies the half-open range from StartCount up to stopCount into a new list. Equal bounds
        // give an empty list, and the caller must keep stopCount within list.size(), or get throws
        // IndexOutOfBoundsException.
        List<DetailResource> checkList = new ArrayList<>();
        for (int i = StartCount; i < stopCount; i++) {
            checkList.add(list.get(i));
        }
        return checkList;
    }

    // 监听键盘的事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the framework's own focus search does not also act on
        // it; any case that breaks falls through to super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // RIGHT on the left arrow moves focus to the right arrow. RIGHT on the right arrow
                // is swallowed, so focus cannot leave the arrow pair sideways.
                if (leftImg.hasFocus()) {
                    rightImg.requestFocus();//继续保持右键的焦点
                    // Each arrow's drawable depends on whether the current page is the first (left
                    // arrow) or the last (right arrow), so the images show which direction can
                    // still turn.
                    if (changePosition == 1) {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_normal));
                    } else {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_press));
                    }

                    if (changePosition == sumPosition) {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                    } else {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_focus));
                    }
                    return true; // 处理完右键后，返回true
                } else if (rightImg.hasFocus()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Mirror of the RIGHT case: focus moves to the left arrow, and LEFT on the left
                // arrow is swallowed.
                if (rightImg.hasFocus()) {
                    leftImg.requestFocus();
                    if (changePosition == sumPosition) {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_normal));
                    } else {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_press));
                    }
                    if (changePosition == 1) {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                    } else {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_focus));
                    }
                    return true;
                } else if (leftImg.hasFocus()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // ENTER or center on an arrow turns the page. At the first or last page only a
                // toast is shown, so changePosition stays within 1..sumPosition.
                if (leftImg.hasFocus()) {
                    if (changePosition == 1) {
                        CustomToast.showToast(SpecialActivity.this, "已经是第一页了");
                    } else {
                        changePosition--;
                        // updateList runs before the drawables are picked, so the edge checks
                        // below see the new page number.
                        updateList();
                        if (changePosition == 1) {
                            leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                        } else {
                            leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_focus));
                        }

                        if (changePosition == sumPosition) {
                            rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_normal));
                        } else {
                            rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_press));
                        }
                    }

                    return true;
                } else if (rightImg.hasFocus()) {
                    if (changePosition == sumPosition) {
                        CustomToast.showToast(SpecialActivity.this, "已经是最后一页了");
                    } else {
                        changePosition++;
                        updateList();
                        if (changePosition == sumPosition) {
                            rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                        } else {
                            rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_focus));
                        }

                        if (changePosition == 1) {
                            leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_normal));
                        } else {
                            leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_press));
                        }
                    }

                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // UP from either arrow is not consumed, so default focus movement still happens.
                // Both arrows get their unfocused drawables, chosen by page edge as above.
                if (leftImg.hasFocus() || rightImg.hasFocus()) {
                    if (changePosition == 1) {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_normal));
                    } else {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_press));
                    }

                    if (changePosition == sumPosition) {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_normal));
                    } else {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_press));
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // In the two-row grid an odd position is a bottom-row cell, so DOWN from there
                // jumps to the left arrow. DOWN from a top-row cell, or with an arrow already
                // focused, is left to default handling.
                if (resourceAdapter != null && resourceAdapter.getFocusItemPosition() % 2 != 0 && !leftImg.hasFocus() && !rightImg.hasFocus()) {
                    leftImg.requestFocus();
                    if (changePosition == 1) {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                    } else {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_focus));
                    }

                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the grid, shadow strip and page label for changePosition from resourceList. It does
     * not recompute sumPosition, and relies on the value set when page 1 was last built.
     */
    public void updateList() {
        // Computes the slice for the current page. For example, page 3 of 13 items gives
        // start = 12 and end = 18, and end is clamped to 13 so the page holds one item.
        int start = (changePosition - 1) * pageSize;
        int end = (changePosition - 1) * pageSize + pageSize;
        if (end > resourceList.size())
            end = resourceList.size();

        List<DetailResource> list = getCheckList(resourceList, start, end);
        //更改阴影数据源
        resourceShadowList.clear();
        // Same shadow rule as page 1: take the bottom-row (odd) items and pad with a blank cell
        // when the page count is odd, so the strip has one cell per column.
        for (int i = 0; i < list.size(); i++) {
            if (i % 2 == 1) {
                resourceShadowList.add(list.get(i));
            }
        }
        if (list.size() % 2 == 1) {
            DetailResource blankCell = new DetailResource();
            blankCell.setCover("dataimage/blank.png");
            resourceShadowList.add(blankCell);
        }
        resourceAdapter.UpdatePage(list);
        resourceShadowAdapter.UpdatePage(resourceShadowList);
        // The label uses the already-updated changePosition, so turning from page 1 of 3 to the
        // next page shows "2/3".
        page.setText(changePosition + "/" + sumPosition);
    }
}
