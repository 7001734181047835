/*
 * Loads the resources for one period on a background thread and shows them in a grid split into
 * subject tabs and pages of twelve. The results come back as EventBus events handled on the main
 * thread. The resource event fills a sorted master list. The title event builds the tabs, filters
 * the master list down to the first tab and shows page one. Choosing a tab filters again. Pressing
 * the D-pad centre or Enter key on the left or right arrow image moves between pages. Every page
 * refresh recomputes the shadow grid, which holds the items after the sixth on the visible page.
 */
package com.galnelio.primary.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.eventbusbean.EBResourceBean1;
import com.galnelio.primary.eventbusbean.EBResourceTitle;
import com.galnelio.primary.newAdapter.ResourceGridAdapter;
import com.galnelio.primary.newAdapter.ResourceListAdapter;
import com.galnelio.primary.newAdapter.ResourceShadowGridAdapter;
import com.galnelio.primary.utils.AssetsUtils;
import com.galnelio.primary.utils.CustomToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResourceActivity2 extends BaseActivity {

    /**
     * 1-based index of the visible page; sumPosition is the page count, which the filtering code
     * never lets fall below 1.
     */
    private int changePosition = 1;
    private int sumPosition = 1;
    /**
     * Items per page. Page p covers indexes (p-1)*12 up to p*12 of resourceList, and the shadow
     * grid gets the entries at positions 6 to 11 of that page.
     */
    private int pageSize = 12;


    private GridView tabGrid, gridView, shadowGridView;
    private ResourceGridAdapter adapter;
    private ResourceListAdapter tabAdapter;
    private ResourceShadowGridAdapter shadowAdapter;
    private int width;
    private int height;
    private TextView title;
    private TextView page;
    private ImageView leftImg, rightImg;
    private String period, secondPeriod;
    /**
     * resourceList holds only the items of the selected tab. finalResourceList keeps the full
     * sorted result, so that every tab change can filter it again. resourceShadowList holds the
     * items of the visible page that come after the sixth.
     */
    private List<DetailResource> resourceList = new ArrayList<>();
    private List<DetailResource> finalResourceList = new ArrayList<>();
    private List<DetailResource> resourceShadowList = new ArrayList<>();

    /**
     * Tab labels handed to tabAdapter in initData; after refilling this list, onTitlesLoaded calls
     * notifyDataSetChanged on the adapter.
     */
    private List<String> pagelist = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource2);
        // Registration happens before the loading thread starts. onDestroy unregisters again so
        // the finished activity gets no more events.
        EventBus.getDefault().register(this);
        initView();
        // initData reads the views that initView looks up, so this order must stay.
        initData();

        period = getIntent().getStringExtra("p1");

        // The asset lookup runs off the main thread. Nothing is returned here; results arrive
        // through the two @Subscribe handlers below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetsUtils utils = new AssetsUtils();
                utils.getPKGByPeriod(ResourceActivity2.this, "rsp-apk.json", period, "同步精讲");
            }
        }).start();
    }

    private void initView() {
        tabGrid = findViewById(R.id.gv_title);
        gridView = findViewById(R.id.gv_content);
        shadowGridView = findViewById(R.id.gv_content_shadow);
        leftImg = findViewById(R.id.iv_left);
        rightImg = findViewById(R.id.iv_right);

        page = findViewById(R.id.tv_page);
        // In onCreate the grid has not been laid out yet, so the height logged here is usually 0.
        Log.i("TAG", "能拿到高度么=" + gridView.getHeight());
    }

    private void initData() {
        // Margins and cell sizes are fractions of the screen size. On a 1920x1080 screen the
        // content grid gets a left margin of 28 (1920*0.015 = 28.8, truncated) and a top margin of
        // 89 (1080*0.083 = 89.64).
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // The cast needs each view's parent to be a ConstraintLayout; any other parent throws
        // ClassCastException.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) gridView.getLayoutParams();
        params.setMargins((int) (width * 0.015), (int) (height * 0.083), 0, 0);
        gridView.setLayoutParams(params);

        ConstraintLayout.LayoutParams paramsLeft = (ConstraintLayout.LayoutParams) leftImg.getLayoutParams();
        paramsLeft.setMargins(0, (int) (height * 0.868), (int) (width * 0.015), 0);
        leftImg.setLayoutParams(paramsLeft);

        ConstraintLayout.LayoutParams paramsRight = (ConstraintLayout.LayoutParams) rightImg.getLayoutParams();
        paramsRight.setMargins((int) (width * 0.015), (int) (height * 0.868), 0, 0);
        rightImg.setLayoutParams(paramsRight);

        ConstraintLayout.LayoutParams paramsPage = (ConstraintLayout.LayoutParams) page.getLayoutParams();
        paramsPage.setMargins(0, (int) (height * 0.885), 0, 0);
        page.setLayoutParams(paramsPage);

        ConstraintLayout.LayoutParams paramsRes = (ConstraintLayout.LayoutParams) tabGrid.getLayoutParams();
        paramsRes.setMargins((int) (width * 0.015), (int) (height * 0.06481), 0, 0);
        tabGrid.setLayoutParams(paramsRes);

        ConstraintLayout.LayoutParams paramsShadow = (ConstraintLayout.LayoutParams) shadowGridView.getLayoutParams();
        paramsShadow.setMargins((int) (width * 0.015), 0, 0, 0);
        shadowGridView.setLayoutParams(paramsShadow);
        tabAdapter = new ResourceListAdapter(this, pagelist, (int) (width * 0.094), (int) (height * 0.0909));
        tabGrid.setAdapter(tabAdapter);
        tabGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Moving the selection across the tabs filters finalResourceList to that subject, resets
        // to page 1 and shows the first page.
        tabGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                tabAdapter.setSelect(i);
                resourceList.clear();
                for (int j = 0; j < finalResourceList.size(); j++) {
                    if (finalResourceList.get(j).getSubject().equals(pagelist.get(i))) {
                        resourceList.add(finalResourceList.get(j));
                    }
                }
                changePosition = 1;
                // Page count is the ceiling of size/pageSize. 25 items gives 25/12 + 1 = 3 pages,
                // 24 gives 2, and 0 gives 0, which the next check raises to 1.
                if (resourceList.size() % pageSize == 0) {
                    sumPosition = resourceList.size() / pageSize;
                } else {
                    sumPosition = resourceList.size() / pageSize + 1;
                }
                // An empty subject still shows "1/1" and an empty grid, never "1/0".
                if (sumPosition == 0) {
                    sumPosition = 1;
                }
                page.setText(changePosition + "/" + sumPosition);
                List<DetailResource> list;
                // A page holds at most pageSize items, so a shorter list is taken whole.
                if (resourceList.size() >= pageSize) {
                    list = getCheckList(resourceList, 0, pageSize);
                    adapter.UpdatePage(list);
                } else {
                    list = getCheckList(resourceList, 0, resourceList.size());
                    adapter.UpdatePage(list);
                }
                // Only indexes 6 and up go to the shadow grid. A page of 10 items gives it 4
                // items, and a page of 6 or fewer leaves it empty.
                resourceShadowList.clear();
                for (int j = 0; j < list.size(); j++) {
                    if (j > 5) {
                        resourceShadowList.add(list.get(j));
                    }
                }
                shadowAdapter.UpdatePage(resourceShadowList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        tabGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    tabAdapter.setShow(true);
                } else {
                    tabAdapter.setShow(false);
                }
            }
        });

        // Content cells are 15% of the screen width by 29% of the height; the shadow adapter below
        // uses the same size so its cells line up.
        adapter = new ResourceGridAdapter(this, new ArrayList<DetailResource>(), (int) (width * 0.15), (int) (height * 0.29));
        gridView.setAdapter(adapter);
        // Negative top padding pulls the shadow grid up by 7.8% of the screen height.
        shadowGridView.setPadding(0, -(int) (height * 0.078), 0, 0);
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.setSelect(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Position i indexes the adapter's current page list, not resourceList. Both the item and
        // its cover go to DetailActivity as extras, so DetailResource must be a type that putExtra
        // accepts.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ResourceActivity2.this, DetailActivity.class);
                intent.putExtra("detail", adapter.getList().get(i));
                intent.putExtra("imgUrl", adapter.getList().get(i).getCover());
                startActivity(intent);
            }
        });
        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    adapter.setShow(true);
                } else {
                    adapter.setShow(false);
                }
            }
        });


        shadowAdapter = new ResourceShadowGridAdapter(this, new ArrayList<DetailResource>(), (int) (width * 0.15), (int) (height * 0.29));
        shadowGridView.setAdapter(shadowAdapter);
        // Not focusable, so D-pad navigation never lands on the shadow grid.
        shadowGridView.setFocusable(false);


        // On page 1 the left arrow has nothing to do. If it gains focus while the content grid is
        // not in focus mode, it shows the focus_normal image and passes focus to the right arrow.
        leftImg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (changePosition == 1) {
                        if (!adapter.getShow()) {
                            leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                            rightImg.requestFocus();
                        }
                    } else {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_focus));
                    }
                } else {
                    if (changePosition == 1) {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_normal));
                    } else {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_press));
                    }
                }
            }
        });
        // The right arrow looks the same in either focus state apart from one case: on the last
        // page it uses the normal images.
        rightImg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (changePosition == sumPosition) {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                    } else {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_focus));
                    }
                } else {
                    if (changePosition == sumPosition) {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_normal));
                    } else {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_press));
                    }
                }

            }
        });
    }

    /**
     * Only stores the sorted list and does not redraw anything. The grid changes on the next title
     * event or tab selection, which filters whatever finalResourceList holds at that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResourcesLoaded(EBResourceBean1 event) {
        List<DetailResource> sortList = getSortList(event.getList());
        resourceList.clear();
        resourceList.addAll(sortList);
        finalResourceList.clear();
        finalResourceList.addAll(sortList);
    }

    /**
     * The tabs are a fixed set of three labels, plus a fourth when the event's list contains "科学".
     * Other titles in the event are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitlesLoaded(EBResourceTitle event) {
        pagelist.clear();
        if (event.getList().contains("科学")) {
            pagelist.add("语文");
            pagelist.add("数学");
            pagelist.add("英语");
            pagelist.add("科学");
        } else {
            pagelist.add("语文");
            pagelist.add("数学");
            pagelist.add("英语");
        }
        tabAdapter.notifyDataSetChanged();
        // Always true, because at least three labels were just added; the first label is treated
        // as the selected tab.
        if (pagelist.size() > 0) {
            resourceList.clear();
            for (int i = 0; i < finalResourceList.size(); i++) {
                if (finalResourceList.get(i).getSubject().equals(pagelist.get(0))) {
                    resourceList.add(finalResourceList.get(i));
                }
            }
            changePosition = 1;
            if (resourceList.size() % pageSize == 0) {
                sumPosition = resourceList.size() / pageSize;
            } else {
                sumPosition = resourceList.size() / pageSize + 1;
            }
            if (sumPosition == 0) {
                sumPosition = 1;
            }
            page.setText(changePosition + "/" + sumPosition);
            List<DetailResource> list;
            if (resourceList.size() >= pageSize) {
                list = getCheckList(resourceList, 0, pageSize);
                adapter.UpdatePage(list);
            } else {
                list = getCheckList(resourceList, 0, resourceList.size());
                adapter.UpdatePage(list);
            }
            resourceShadowList.clear();
            for (int i = 0; i < list.size(); i++) {
                if (i > 5) {
                    resourceShadowList.add(list.get(i));
                }
            }
            shadowAdapter.UpdatePage(resourceShadowList);
            // Puts focus in the content grid so D-pad input starts on the first page's items.
            gridView.requestFocus();
        }
    }

    /**
     * Copies bookList[start, end) into a new list. The callers clamp end to the list size, since
     * an index past it would throw IndexOutOfBoundsException.
     */
    private List<DetailResource> getCheckList(List<DetailResource> bookList, int start, int end) {
        List<DetailResource> list = new ArrayList<>();
        for (int i = start; i < end; i++) {
            list.add(bookList.get(i));
        }
        return list;
    }

    /**
     * Redraws the page named by changePosition without recomputing sumPosition. Page 3 of 25 items
     * gives start 24 and end 36, clamped to 25, so one item is shown and the shadow grid is empty.
     */
    public void updateList() {
        int start = (changePosition - 1) * pageSize;
        int end = (changePosition - 1) * pageSize + pageSize;
        if (end > resourceList.size()) {
            end = resourceList.size();
        }
        List<DetailResource> list = getCheckList(resourceList, start, end);
        adapter.UpdatePage(list);
        page.setText(changePosition + "/" + sumPosition);
        resourceShadowList.clear();
        for (int i = 0; i < list.size(); i++) {
            if (i > 5) {
                resourceShadowList.add(list.get(i));
            }
        }
        shadowAdapter.UpdatePage(resourceShadowList);
    }


    @Override
    public void HandlerListening(Message msg) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Centre or Enter on an arrow image turns the page and is consumed by returning true. On
        // any other view the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (leftImg.hasFocus()) {
                if (changePosition == 1) {
                    CustomToast.showToast(this, "已经是第一页了");
                } else {
                    // Decrement first so updateList and the image choices see the new page.
                    // Reaching page 1 while the grid is not in focus mode moves focus to the right
                    // arrow, as the left arrow's focus listener does.
                    changePosition--;
                    updateList();
                    if (changePosition == 1) {
                        if (!adapter.getShow()) {
                            leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                            rightImg.requestFocus();
                            rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_focus));
                        }
                    } else {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_focus));
                        if (changePosition == sumPosition) {
                            rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_normal));
                        } else {
                            rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_press));
                        }
                    }
                }
                return true;
            } else if (rightImg.hasFocus()) {
                // At the last page this only shows a toast; otherwise it mirrors the left-arrow
                // branch in the other direction.
                if (changePosition == sumPosition) {
                    CustomToast.showToast(this, "已经是最后一页了");
                } else {
                    changePosition++;
                    updateList();
                    if (changePosition == sumPosition) {
                        if (!adapter.getShow()) {
                            rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                            // On reaching the last page, focus moves to the left arrow because the
                            // right arrow can no longer advance.
                            leftImg.requestFocus();
                            leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_focus));
                        }
                    } else {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_focus));
                        if (changePosition == 1) {
                            leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_normal));
                        } else {
                            leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_press));
                        }

                    }
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            Log.i("TAG", "向左");
            if (leftImg.hasFocus()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Log.i("TAG", "向右");
            if (rightImg.hasFocus()) {
                return true;
            }
            // Right is consumed at the last tab or the last item of the page, so focus does not
            // leave the tab row or the grid.
            if (tabAdapter.getShow()) {
                if (tabAdapter.getSelect() == tabAdapter.getListSize() - 1) {
                    return true;
                }
            }
            if (adapter.getShow()) {
                if (adapter.getSelect() == adapter.getList().size() - 1) {
                    return true;
                }
            }
            if (leftImg.hasFocus() && changePosition == sumPosition) {
                return true;
            }
        }
        // Keys not consumed above, including Back, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    // Resources of the listed editions come first, then all others; duplicates are dropped keeping order.
    private List<DetailResource> getSortList(List<DetailResource> bookList) {
        List<String> objects = new ArrayList<>();
        objects.add("人教");
        objects.add("北师大");
        objects.add("苏教");
        List<DetailResource> list = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            for (int j = 0; j < bookList.size(); j++) {
                if (bookList.get(j).getRspver().contains(objects.get(i))) {
                    list.add(bookList.get(j));
                }
            }
        }
        list.addAll(bookList);
        // For input [A(no match), B(second string)], the list becomes [B, A, B] and the set gives
        // [B, A].
        LinkedHashSet<DetailResource> set = new LinkedHashSet<DetailResource>(list);
        return new ArrayList<DetailResource>(set);
    }

}
