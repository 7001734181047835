/*
 * Shows a paged grid of resources driven by remote-control keys: a horizontal banner of subject
 * titles on top, a two-row content grid of up to twelve items per page, and a one-row shadow strip
 * built from the grid's second row. A background thread calls AssetsUtils with the period extra,
 * and two main-thread EventBus subscribers fill the full resource list and the title list; the
 * title handler filters by the first title and shows page one. Focusing a banner title refilters
 * the items, and the left and right arrow images, handled in onKeyDown, step changePosition and
 * call updateList to slice the page. resourceList, finalResourceList and the page counters are
 * shared by all of these paths.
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

public class ResourceActivity extends BaseActivity {

    private CustomRecyclerView resBanner, resContent, resContentShadow;
    private ImageView leftImg, rightImg;
    private TextView page;
    /**
     * Subject titles shown in the banner; a position in the banner is an index into this list.
     */
    private List<String> pagelist = new ArrayList<>();
    /**
     * Items of finalResourceList whose subject equals the selected title; every page is sliced
     * from this list.
     */
    private List<DetailResource> resourceList = new ArrayList<>();
    /**
     * Built again for each page from the odd indices of that page, plus an optional blank entry.
     */
    private List<DetailResource> resourceShadowList = new ArrayList<>();
    private ResourceTopAdapter resourceTopAdapter;
    private ChildViewAdapter resourceAdapter;
    private ChildViewAdapter resourceShadowAdapter;
    /**
     * True while focus is in the banner. Focus on a content item clears it, so the next banner
     * focus is redirected to lastPosition.
     */
    private boolean isfocusTop = false;
    private int lastPosition = 0;
    /**
     * Every item from the last EBResourceBean1 event; it is only refilled there and is never
     * filtered in place.
     */
    private List<DetailResource> finalResourceList = new ArrayList<>();
    /**
     * changePosition is the 1-based current page and sumPosition the page count, kept at least 1
     * so the label never reads 1/0.
     */
    private int changePosition = 1, sumPosition = 1;
    private int pageSize = 12;
    private int width, height;
    private String period, param2, param3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        // Registration must come before initData starts the loader thread, or events posted early
        // would find no subscriber.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }


    private void initView() {
        resBanner = findViewById(R.id.resBanner);
        resContent = findViewById(R.id.gv_title);
        resContentShadow = findViewById(R.id.gv_content_shadow);
        leftImg = findViewById(R.id.iv_left);
        rightImg = findViewById(R.id.iv_right);
        page = findViewById(R.id.tv_page);

    }

    @Override
    public void HandlerListening(Message msg) {
    }

    public void initData() {
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
         width = dm.widthPixels;
         height = dm.heightPixels;
        final ConstraintLayout.LayoutParams resBannerParams = (ConstraintLayout.LayoutParams) resBanner.getLayoutParams();
        final ConstraintLayout.LayoutParams resContentParams = (ConstraintLayout.LayoutParams) resContent.getLayoutParams();
        final ConstraintLayout.LayoutParams resLeftParams = (ConstraintLayout.LayoutParams) leftImg.getLayoutParams();
        final ConstraintLayout.LayoutParams resRightParams = (ConstraintLayout.LayoutParams) rightImg.getLayoutParams();
        final ConstraintLayout.LayoutParams pageParams = (ConstraintLayout.LayoutParams) page.getLayoutParams();

        // Margins are fractions of the screen size, so the layout scales with the display. For
        // example, a 1920x1080 screen gives a left margin of (int)(1920 * 0.0625) = 120 px and a
        // top margin of (int)(1080 * 0.08333) = 89 px.
        resBannerParams.setMargins((int) (width * 0.0625), (int) (height * 0.08333), 0, 0);
        resBanner.setLayoutParams(resBannerParams);

        resContentParams.setMargins(0, (int) (height * 0.06481), 0, 0);
        resContent.setLayoutParams(resContentParams);


        resLeftParams.setMargins(0, (int) (height * 0.874), (int) (width * 0.015), 0);
        leftImg.setLayoutParams(resLeftParams);

        resRightParams.setMargins((int) (width * 0.015), (int) (height * 0.874), 0, 0);
        rightImg.setLayoutParams(resRightParams);

        pageParams.setMargins(0, (int) (height * 0.885), 0, 0);
        page.setLayoutParams(pageParams);

        Intent intent = getIntent();
        // Period key passed by the calling activity; the loader thread below filters by it.
        period = intent.getStringExtra("p1");

        // The banner adapter holds pagelist itself, so onTitlesLoaded only has to refill the list
        // and call notifyDataSetChanged.
        resourceTopAdapter = new ResourceTopAdapter(this, pagelist, (int) (width * 0.104), (int) (height * 0.1009));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        resBanner.setLayoutManager(gridLayoutManager);
        resBanner.setAdapter(resourceTopAdapter);

        ArrayList<DetailResource> videoList = new ArrayList<>();
        resourceAdapter = new ChildViewAdapter(this, videoList, (int) (width * 0.15), (int) (height * 0.29));
        // A horizontal GridLayoutManager with span 2 lays consecutive items top then bottom in
        // each column, so even indices form the first row and odd indices the second.
        GridLayoutManager resourceGridLayoutManager = new GridLayoutManager(this, 2);
        resourceGridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        resContent.setLayoutManager(resourceGridLayoutManager);
        resContent.setAdapter(resourceAdapter);

        ArrayList<DetailResource> shadowList = new ArrayList<>();
        resourceShadowAdapter = new ChildViewAdapter(this, shadowList, (int) (width * 0.15), (int) (height * 0.29));
        // Shadow items are laid out in a single horizontal row, one per column of the main grid.
        resourceShadowAdapter.setIsShadow(true);

        GridLayoutManager resourceGridLayoutShadowManager = new GridLayoutManager(this, 1);
        resourceGridLayoutShadowManager.setOrientation(RecyclerView.HORIZONTAL);
        resContentShadow.setLayoutManager(resourceGridLayoutShadowManager);
        resContentShadow.setAdapter(resourceShadowAdapter);

        // keep the shadow row scrolled in step with the content grid
        resContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                resContentShadow.scrollBy(dx, 0);
            }
        });

        resourceTopAdapter.setOnItemFocusChangeListener(new ResourceTopAdapter.OnItemFocusChangeListener() {
            @Override
            public void focusChange(int position, boolean focus) {
                // Focus entering the banner from the content grid is sent back to the last
                // selected title, if its view holder is laid out, instead of to whichever title is
                // nearest.
                if (!isfocusTop) {
                    if (focus) {
                        isfocusTop = true;
                        RecyclerView.ViewHolder viewHolder = resBanner.findViewHolderForAdapterPosition(lastPosition);

                        if (viewHolder != null) {
                            viewHolder.itemView.requestFocus();
                            return;
                        }
                    }
                }

                if (focus) {
                    lastPosition = position;

                    isfocusTop = true;

                    // Returns when position is past the end of pagelist, except at position 0.
                    if (pagelist.size() <= position && position != 0) {
                        return;
                    }

                    // Rebuilds resourceList from the full list by matching subjects exactly, then
                    // resets to page 1. This is the same sequence as onTitlesLoaded, with the
                    // focused title in place of title 0.
                    resourceList.clear();
                    for (int i = 0; i < finalResourceList.size(); i++) {
                        if (finalResourceList.get(i).getSubject().equals(pagelist.get(position))) {
                            resourceList.add(finalResourceList.get(i));
                        }
                    }
                    Log.i("TAG", "有多少集"+resourceList.size());
                    changePosition = 1;
                    // Page count is the ceiling of resourceList.size() / pageSize. For example,
                    // 25 items at 12 per page give 25 / 12 + 1 = 3 pages, and 24 items give
                    // exactly 2.
                    if (resourceList.size() % pageSize == 0) {
                        sumPosition = resourceList.size() / pageSize;
                    } else {
                        sumPosition = resourceList.size() / pageSize + 1;
                    }
                    if (sumPosition == 0) {
                        sumPosition = 1;
                    }
                    page.setText(changePosition + "/" + sumPosition);
                    List<DetailResource> checkList;
                    // The first page holds at most pageSize items. With fewer items, every item
                    // goes on the one page, so getCheckList never reads past the end.
                    if (resourceList.size() >= pageSize) {
                        checkList = getCheckList(resourceList, 0, pageSize);
                        resourceAdapter.UpdatePage(checkList);
                    } else {
                        checkList = getCheckList(resourceList, 0, resourceList.size());
                        resourceAdapter.UpdatePage(checkList);
                    }


                    resourceShadowList.clear();
                    // Takes the odd indices, which form the grid's second row. For example, a
                    // 12-item page gives indices 1, 3, ..., 11, which is six shadow entries.
                    for (int i = 0; i < checkList.size(); i++) {
                        if (i % 2 == 1) {
                            resourceShadowList.add(checkList.get(i));
                        }
                    }
                    // The padding depends on the parity of the current page. An odd page appends
                    // one blank-cover entry to the shadow row.
                    if (checkList.size() % 2 == 1) {
                        DetailResource detailResource = new DetailResource();
                        detailResource.setCover("dataimage/blank.png");
                        resourceShadowList.add(detailResource);
                    }
                    resourceShadowAdapter.UpdatePage(resourceShadowList);
                }
            }
        });
        // Focus moving into the content grid marks the banner as left and redraws the last title,
        // so the banner can show which subject is selected.
        resourceAdapter.setOnItemFocusChangeListener(new ResourceTopAdapter.OnItemFocusChangeListener() {
            @Override
            public void focusChange(int position, boolean focus) {
                if (focus) {
                    isfocusTop = false;
                    // The banner adapter is told which title stays highlighted; notifyItemChanged
                    // makes it rebind that one item.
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
                // The index is checked against resourceList, but the item is read from the
                // adapter's current page list.
                if (position < resourceList.size()) {
                    Intent intent = new Intent(ResourceActivity.this, DetailActivity.class);
                    intent.putExtra("detail", resourceAdapter.getList().get(position));
                    intent.putExtra("imgUrl", resourceAdapter.getList().get(position).getCover());
                    startActivity(intent);
                }
            }
        });

        // Loading runs off the main thread. Both subscribers use ThreadMode.MAIN, so EventBus
        // delivers their events on the main thread whichever thread posts them.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AssetsUtils assetsUtils = new AssetsUtils();
                assetsUtils.getPKGByPeriod(ResourceActivity.this, "rsp-apk.json", period, "同步精讲");
            }
        };
        new Thread(runnable).start();

    }

    // 在需要取消注册的地方调用
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResourcesLoaded(EBResourceBean1 event) {
        resourceList.clear();
        finalResourceList.clear();
        resourceShadowList.clear();
        // resourceList briefly holds every item, unfiltered, until a title is applied.
        resourceList.addAll(event.getList());
        finalResourceList.addAll(event.getList());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitlesLoaded(EBResourceTitle event) {

        pagelist.clear();

        pagelist.addAll(event.getList());
        resourceTopAdapter.notifyDataSetChanged();
        // With no titles, the banner is refreshed empty and the grid keeps its earlier contents.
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
            List<DetailResource> checkList;
            // The first page takes the first pageSize items, or all of them when there are fewer.
            if (resourceList.size() >= pageSize) {
                checkList = getCheckList(resourceList, 0, pageSize);
                resourceAdapter.UpdatePage(checkList);
            } else {
                checkList = getCheckList(resourceList, 0, resourceList.size());
                resourceAdapter.UpdatePage(checkList);
            }


            resourceShadowList.clear();
            for (int i = 0; i < checkList.size(); i++) {
                if (i % 2 == 1) {
                    resourceShadowList.add(checkList.get(i));
                }
            }
            // An odd-sized page ends with a lone top-row item, so the shadow row gets a blank
            // cover for that last column. For example, 5 items give shadow entries 1 and 3 plus
            // one blank.
            if (checkList.size() % 2 == 1) {
                DetailResource detailResource = new DetailResource();
                detailResource.setCover("dataimage/blank.png");
                resourceShadowList.add(detailResource);
            }
            resourceShadowAdapter.UpdatePage(resourceShadowList);

        }
    }

    /**
     * Copies result[from, to) into a new list, so adapters never share resourceList itself. The
     * caller must keep to within result.size(), or get() throws.
     */
    private List<DetailResource> getCheckList( List<DetailResource> result,int from, int to) {
        List<DetailResource> resultLists = new ArrayList<>();
        for (int i = from; i < to; i++) {
            resultLists.add(result.get(i));
        }
        return resultLists;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (leftImg.hasFocus()) {
                rightImg.requestFocus();
                if (changePosition == 1) {
                    // The arrow losing focus shows its disabled-looking drawable on page 1 and its
                    // normal drawable otherwise; the arrow gaining focus does the same for the
                    // last page.
                    leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_normal));
                } else {
                    leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_press));
                }
                if (changePosition == sumPosition) {
                    rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                } else {
                    rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_focus));
                }
                return true;
            }
            // Consumed so that RIGHT from the right arrow does not move focus out of the pager.
            if (rightImg.hasFocus()) {
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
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
            }
            // Consumed so that LEFT from the left arrow does not move focus away.
            if (leftImg.hasFocus()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // ENTER on the left arrow goes back one page; on page 1 it shows a toast and
            // changePosition is left unchanged.
            if (leftImg.hasFocus()) {
                if (changePosition == 1) {
                    CustomToast.showToast(this, "已经是第一页了");
                } else {
                    changePosition--;
                    updateList();
                    // After paging, the focused left arrow is redrawn for the new page, and the
                    // right arrow is redrawn as enabled unless the new page is the last.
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
            }
            if (rightImg.hasFocus()) {
                // ENTER on the right arrow moves forward one page. At sumPosition it only shows a
                // toast, so changePosition never exceeds the page count.
                if (changePosition == sumPosition) {
                    CustomToast.showToast(this, "已经是最后一页了");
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
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // UP is not consumed, so the framework still moves focus; both arrows are first reset
            // to their unfocused drawables.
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
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

            // An odd focused position is on the grid's second row, so DOWN from there jumps to the
            // left arrow; from the first row DOWN goes to the framework.
            if (resourceAdapter != null && resourceAdapter.getFocusItemPosition() % 2 != 0) {
                if (!(leftImg.hasFocus() || rightImg.hasFocus())) {
                    leftImg.requestFocus();
                    if (changePosition == 1) {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                    } else {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_focus));
                    }
                    return true;
                }

            }
        }


        // Keys not consumed above, including UP, fall through to the default focus handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows page changePosition of resourceList and refreshes the grid, shadow row and page label.
     * Callers must keep changePosition within 1..sumPosition.
     */
    public void updateList() {
        int fromIndex = (changePosition - 1) * pageSize;
        int toIndex;
        // The end index is clamped to the list size. For example, 30 items on page 3 give
        // fromIndex 24, and since 24 + 12 = 36 > 30, toIndex is 30, so the page shows 6 items.
        if ((changePosition - 1) * pageSize + pageSize > resourceList.size()) {
            toIndex = resourceList.size();
        } else {
            toIndex = (changePosition - 1) * pageSize + pageSize;
        }
        List<DetailResource> checkList = getCheckList(resourceList, fromIndex, toIndex);

        resourceShadowList.clear();
        for (int i = 0; i < checkList.size(); i++) {
            if (i % 2 == 1) {
                resourceShadowList.add(checkList.get(i));
            }
        }
        // For example, 25 items on page 3 slice a single item. It has no odd index, so the shadow
        // row holds only the blank entry.
        if (checkList.size() % 2 == 1) {
            DetailResource detailResource = new DetailResource();
            detailResource.setCover("dataimage/blank.png");
            resourceShadowList.add(detailResource);
        }

        // Grid and shadow are updated together so both rows describe the same page.
        resourceAdapter.UpdatePage(checkList);
        resourceShadowAdapter.UpdatePage(resourceShadowList);
        page.setText(changePosition + "/" + sumPosition);
    }
}
