/*
 * Shows saved favourites as a row of type tabs above a grid paged twelve items at a time, with
 * left and right arrow images for paging by remote. onCreate reads the stored map from FavManager
 * and posts it and the tab labels on EventBus. The posts come from the main thread and the
 * subscribers use MAIN mode, so both handlers run at once and in order: the first fills
 * finalResourceList, the second filters its first type into page one. Tab selection, the arrow
 * keys and updateList all rebuild the same state: resourceList, changePosition, sumPosition, the
 * main adapter and a shadow adapter holding page items seven onward.
 */
package com.galnelio.primary.activity;

import android.content.Intent;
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
import com.galnelio.primary.eventbusbean.EBMyFavBean;
import com.galnelio.primary.eventbusbean.EBMyFavTitle;
import com.galnelio.primary.manager.FavManager;
import com.galnelio.primary.newAdapter.MyFavListAdapter;
import com.galnelio.primary.newAdapter.ResourceGridAdapter;
import com.galnelio.primary.newAdapter.ResourceShadowGridAdapter;
import com.galnelio.primary.utils.CustomToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFavActivity2 extends BaseActivity {

    private GridView tabGrid;
    private GridView gridView;
    private ImageView leftImg;
    private ImageView rightImg;
    private TextView page;
    private ImageView img;
    /**
     * Current page, counted from 1; the key handler only moves it while it stays between 1 and
     * sumPosition.
     */
    private int changePosition = 1;
    /**
     * Page count for the selected type; once computed it is never below 1, so an empty type reads
     * 1/1.
     */
    private int sumPosition = 1;
    private int width;
    private int height;
    private String p1;
    private String p2;
    private ResourceGridAdapter adapter;
    /**
     * Items per page; the shadow grid takes page positions 6 to 11, so a full page splits six and
     * six.
     */
    private int pageSize = 12;
    /**
     * Favourites of the selected type only; page slices are cut from this list.
     */
    private List<DetailResource> resourceList = new ArrayList<>();
    /**
     * Every favourite posted in onCreate; each tab change filters from here and never clears it.
     */
    private List<DetailResource> finalResourceList = new ArrayList<>();
    private MyFavListAdapter tabAdapter;
    /**
     * Tab labels, refilled in place by onTitlesLoaded, which then notifies tabAdapter.
     */
    private List<String> pagelist = new ArrayList<>();
    private GridView shadowGridView;
    private ResourceShadowGridAdapter shadowAdapter;
    /**
     * Items from index 6 of the current page, rebuilt on every page or tab change.
     */
    private List<DetailResource> resourceShadowList = new ArrayList<>();
    private TextView title;
    private ImageView nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fav2);
        // Registration must come before the posts at the end of this method, or the handlers would
        // not receive those events.
        EventBus.getDefault().register(this);
        initView();//初始化控件
        // initData creates adapter, shadowAdapter and tabAdapter. The EBMyFavTitle
        // subscriber uses all three, so they must exist before the posts below.
        initData();//初始化数据
        // Grid order follows the map's iteration order; nothing here sorts it.
        final List<DetailResource> favourites = new ArrayList<>();
        Map<String, DetailResource> map = FavManager.getHashMapData(MyFavActivity2.this, DetailResource.class);
        for (Map.Entry<String, DetailResource> entry : map.entrySet()) {
            favourites.add(entry.getValue());
        }
        // Filtering compares these labels with getType() using equals, so a resource shows only
        // under a label spelled exactly like its type.
        List<String> favouriteTypes=new ArrayList<>();
        favouriteTypes.add("同步精讲");
        favouriteTypes.add("专题课堂");
        favouriteTypes.add("微课堂");
        Log.i("TAG","收藏页面有多少条数据"+favourites.size());
        // Posted before the titles because onTitlesLoaded filters finalResourceList, which this
        // event fills.
        EventBus.getDefault().post(new EBMyFavBean(favourites));
        EventBus.getDefault().post(new EBMyFavTitle(favouriteTypes));
    }

    private void initView() {
        tabGrid = findViewById(R.id.gv_title);
        gridView = findViewById(R.id.gv_content);
        shadowGridView = findViewById(R.id.gv_content_shadow);
        leftImg = findViewById(R.id.iv_left);
        rightImg = findViewById(R.id.iv_right);
        page = findViewById(R.id.tv_page);
        img = findViewById(R.id.img);
        title = findViewById(R.id.title);
        nodata=findViewById(R.id.nodata);
        // Stays visible until a type with at least one item is shown.
        nodata.setVisibility(View.VISIBLE);
    }

    /**
     * Places each widget by margins taken as fractions of the screen size, then builds the three
     * adapters and their listeners. The int casts truncate: on 1920x1080 the grid margin is 28 by
     * 89 pixels (28.8 and 89.64).
     */
    private void initData() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // The cast needs the grid's parent in the layout to be a ConstraintLayout; any other
        // parent throws ClassCastException.
        ConstraintLayout.LayoutParams gridParams = (ConstraintLayout.LayoutParams) gridView.getLayoutParams();
        //设置控件所在的位置
        gridParams.setMargins((int) (width * 0.015), (int) (height * 0.083), 0, 0);
        //重新设置你要修改的控件
        gridView.setLayoutParams(gridParams);
        //左图标位置
        ConstraintLayout.LayoutParams leftIcon = (ConstraintLayout.LayoutParams) leftImg.getLayoutParams();
        //设置控件所在的位置
        leftIcon.setMargins(0, (int) (height * 0.868), (int) (width * 0.015), 0);
        //重新设置你要修改的控件
        leftImg.setLayoutParams(leftIcon);
        //右图标位置
        ConstraintLayout.LayoutParams rightIcon = (ConstraintLayout.LayoutParams) rightImg.getLayoutParams();
        //设置控件所在的位置
        rightIcon.setMargins((int) (width * 0.015), (int) (height * 0.868), 0, 0);
        //重新设置你要修改的控件
        rightImg.setLayoutParams(rightIcon);
        ConstraintLayout.LayoutParams pageStyle = (ConstraintLayout.LayoutParams) page.getLayoutParams();
        //设置控件所在的位置
        pageStyle.setMargins( 0,(int) (height * 0.885), 0, 0);
        //重新设置你要修改的控件
        page.setLayoutParams(pageStyle);
        //列表
        ConstraintLayout.LayoutParams tabGridParams = (ConstraintLayout.LayoutParams) tabGrid.getLayoutParams();
        //设置控件所在的位置
        tabGridParams.setMargins((int) (width * 0.015),(int) (height * 0.06481), 0, 0);
        //重新设置你要修改的控件
        tabGrid.setLayoutParams(tabGridParams);
        ConstraintLayout.LayoutParams shadowGridParams = (ConstraintLayout.LayoutParams) shadowGridView.getLayoutParams();
        //设置控件所在的位置
        shadowGridParams.setMargins((int) (width * 0.015), 0, 0, 0);
        //重新设置你要修改的控件
        shadowGridView.setLayoutParams(shadowGridParams);
        ConstraintLayout.LayoutParams imgStyle = (ConstraintLayout.LayoutParams) img.getLayoutParams();
        //设置控件所在的位置
        imgStyle.setMargins((int) (width * 0.828), 0, 0, 0);
        //重新设置你要修改的控件
        img.setLayoutParams(imgStyle);
        ConstraintLayout.LayoutParams titleStyle = (ConstraintLayout.LayoutParams) title.getLayoutParams();
        //设置控件所在的位置
        titleStyle.setMargins((int) (width * 0.027), (int) (height * 0.083), 0, 0);
        //重新设置你要修改的控件
        title.setLayoutParams(titleStyle);
        //列表
        tabAdapter = new MyFavListAdapter(MyFavActivity2.this, pagelist, (int) (width * 0.154), (int) (height * 0.0909));
        tabGrid.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT)); //取消默认的选中框
        tabGrid.setAdapter(tabAdapter);
        // Selection changes as the D-pad moves along the tabs, so each move refilters and goes
        // back to page one.
        tabGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tabAdapter.setSelect(position);
                // Shown first and hidden again below only if the chosen type has items.
                nodata.setVisibility(View.VISIBLE);
                resourceList.clear();
                for (int i = 0; i < finalResourceList.size(); i++) {
                    if (finalResourceList.get(i).getType().equals(pagelist.get(position))) {
                        resourceList.add(finalResourceList.get(i));
                    }
                }
                changePosition = 1;
                // This is ceiling division by pageSize (12). 25 items give 3 pages, 24 give 2,
                // and 0 gives 0, which is raised to 1 below so the label reads "1/1".
                if (resourceList.size() % pageSize == 0) {
                    sumPosition = resourceList.size() / pageSize;
                } else {
                    sumPosition = resourceList.size() / pageSize + 1;
                }
                if (sumPosition == 0) {
                    sumPosition = 1;
                }
                page.setText(changePosition + "/" + sumPosition);
                List<DetailResource> resourceListTemp;
                // getCheckList treats end as exclusive and needs end <= list size, so a short list
                // passes its own size instead of pageSize.
                if (resourceList.size() >= pageSize) {
                    resourceListTemp = getCheckList(resourceList, 0, pageSize);
                    adapter.UpdatePage(resourceListTemp);
                } else {
                    resourceListTemp = getCheckList(resourceList, 0, resourceList.size());
                    adapter.UpdatePage(resourceListTemp);
                }
                if (resourceList.size() > 0) {
                    nodata.setVisibility(View.INVISIBLE);
                }
                // Page items from index 6 on go to the shadow grid: a page of 12 gives it six
                // items, a page of 5 gives it none.
                resourceShadowList.clear();
                for (int i = 0; i < resourceListTemp.size(); i++) {
                    if (i > 5) {
                        resourceShadowList.add(resourceListTemp.get(i));
                    }
                }
                shadowAdapter.UpdatePage(resourceShadowList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // setShow records whether the tab row has focus; onKeyDown reads it through getShow.
        tabGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tabAdapter.setShow(true);
                } else {
                    tabAdapter.setShow(false);
                }
            }
        });
        // Starts empty and is filled by UpdatePage; cells are 288 by 313 pixels on 1920x1080.
        adapter = new ResourceGridAdapter(MyFavActivity2.this, new ArrayList<DetailResource>(), (int) (width * 0.15), (int) (height * 0.29));
        gridView.setAdapter(adapter);
        // The negative top padding moves the shadow grid's content up by 84 pixels on a 1080-high
        // screen.
        shadowGridView.setPadding(0, -(int) (height * 0.078), 0, 0);

        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the selected position so onKeyDown can tell when the last item of the page
                // is selected.
                adapter.setSelect(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyFavActivity2.this, DetailActivity.class);
                // The position indexes the current page held by the adapter, not resourceList.
                intent.putExtra("detail", adapter.getList().get(position));
                intent.putExtra("imgUrl", adapter.getList().get(position).getCover());
                startActivity(intent);
            }
        });
        // adapter.getShow() therefore mirrors grid focus; the left arrow listener and onKeyDown
        // depend on it.
        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    adapter.setShow(true);
                } else {
                    adapter.setShow(false);
                }
            }
        });
        shadowAdapter = new ResourceShadowGridAdapter(MyFavActivity2.this, new ArrayList<DetailResource>(), (int) (width * 0.15), (int) (height * 0.29));
        shadowGridView.setAdapter(shadowAdapter);
        // Not focusable, so D-pad focus never lands on the shadow grid.
        shadowGridView.setFocusable(false);
        // Swaps the arrow image by focus and page; on page one it has nothing to page to.
        leftImg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On page one, when adapter.getShow() is false, the left arrow takes a neutral
                    // image and passes focus on to the right arrow.
                    if (changePosition == 1) {//当前为第一页
                        if (!adapter.getShow()) {
                            leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                            rightImg.requestFocus();
                        }
                    } else {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_focus));
                    }
                } else {
                    if (changePosition == 1) {//当前为第一页
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_normal));
                    } else {
                        leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_press));
                    }
                }
            }
        });

        // The right arrow uses the plain images on the last page and the active ones otherwise;
        // focus is never moved away here.
        rightImg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (changePosition == sumPosition) {//到最后一页了
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                    } else {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_focus));
                    }
                } else {
                    if (changePosition == sumPosition) {//到最后一页了
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_normal));
                    } else {
                        rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_press));
                    }
                }
            }
        });
    }

    /**
     * Only replaces the two lists and touches no views, so the grid changes only after
     * onTitlesLoaded runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavouritesLoaded(EBMyFavBean eb) {
        resourceList.clear();
        resourceList.addAll(eb.getList());
        finalResourceList.clear();
        finalResourceList.addAll(eb.getList());
    }

    /**
     * Rebuilds the page for the first label the same way tab selection does, then gives the grid
     * focus so D-pad input starts on the content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitlesLoaded(EBMyFavTitle eb) {
        pagelist.clear();
        pagelist.addAll(eb.getList());
        tabAdapter.notifyDataSetChanged();
        // An empty label list leaves the lists and grid as they were and nodata visible.
        if (pagelist.size() > 0) {
            resourceList.clear();
            for (int i = 0; i < finalResourceList.size(); i++) {
                if (finalResourceList.get(i).getType().equals(pagelist.get(0))) {
                    resourceList.add(finalResourceList.get(i));
                }
            }
            changePosition = 1;
            // Ceiling division by pageSize, raised to 1 when the type is empty.
            if (resourceList.size() % pageSize == 0) {
                sumPosition = resourceList.size() / pageSize;
            } else {
                sumPosition = resourceList.size() / pageSize + 1;
            }
            if (sumPosition == 0) {
                sumPosition = 1;
            }
            page.setText(changePosition + "/" + sumPosition);
            List<DetailResource> resourceListTemp;
            if (resourceList.size() >= pageSize) {
                resourceListTemp = getCheckList(resourceList, 0, pageSize);
                adapter.UpdatePage(resourceListTemp);
            } else {
                resourceListTemp = getCheckList(resourceList, 0, resourceList.size());
                adapter.UpdatePage(resourceListTemp);
            }

            if (resourceList.size() > 0) {
                nodata.setVisibility(View.INVISIBLE);
            }
            resourceShadowList.clear();
            for (int i = 0; i < resourceListTemp.size(); i++) {
                if (i > 5) {
                    resourceShadowList.add(resourceListTemp.get(i));
                }
            }
            shadowAdapter.UpdatePage(resourceShadowList);
            gridView.requestFocus();
        }
    }


    /**
     * Copies references from begin inclusive to end exclusive into a new list; begin equal to end
     * gives an empty list, and end past the list size throws IndexOutOfBoundsException.
     */
    private List<DetailResource> getCheckList(List<DetailResource> list, int begin, int end) {
        List<DetailResource> temp = new ArrayList<>();
        for (int i = begin; i < end; i++) {
            temp.add(list.get(i));
        }
        return temp;
    }

    /**
     * Cuts the page for changePosition and refreshes both grids and the label. With 25 items on
     * page 3, begin is 24 and end 36 is clamped to 25, so one item shows and the shadow list is
     * empty.
     */
    public void updateList() {
        int begin = (changePosition - 1) * pageSize;
        int end = (changePosition - 1) * pageSize + pageSize;
        // Only the end is clamped; begin is valid only while changePosition is between 1 and
        // sumPosition.
        if (end > resourceList.size()) {
            end = resourceList.size();
        }
        List<DetailResource> resourceListTemp = getCheckList(resourceList, begin, end);
        adapter.UpdatePage(resourceListTemp);
        page.setText(changePosition + "/" + sumPosition);
        resourceShadowList.clear();
        for (int i = 0; i < resourceListTemp.size(); i++) {
            if (i > 5) {
                resourceShadowList.add(resourceListTemp.get(i));
            }
        }
        shadowAdapter.UpdatePage(resourceShadowList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void HandlerListening(Message msg) {

    }

    /**
     * Enter and center page through the arrows, while some D-pad moves are consumed so focus
     * cannot leave the row or grid it is in.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Steps back one page; on page one only a toast is shown and the page is
                // unchanged.
                if (leftImg.hasFocus()) {//换上一页
                    if (changePosition == 1) {//当前为第一页
                        CustomToast.showToast(MyFavActivity2.this,"已经是第一页了");
                    } else {
                        changePosition--;
                        updateList();
                        // Reaching page one while the grid is unfocused moves focus to the right
                        // arrow, since the left arrow can go no further.
                        if (changePosition == 1) {//当前为第一页
                            if (!adapter.getShow()) {
                                leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                                rightImg.requestFocus();
                                rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_focus));
                            }
                        } else {
                            leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_focus));
                            if (changePosition == sumPosition) {//到最后一页了
                                rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_normal));
                            } else {
                                rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_press));
                            }
                        }
                    }
                    // Consumed in both cases so the default key handling does not act on the same
                    // press.
                    return true;
                }
                // Mirror of the left arrow: steps forward one page, and on the last page only a
                // toast is shown.
                if (rightImg.hasFocus()) {//换下一页
                    if (changePosition == sumPosition) {//到最后一页了
                        CustomToast.showToast(MyFavActivity2.this,"已经是最后一页了");
                    } else {
                        changePosition++;
                        updateList();
                        // Reaching the last page while the grid is unfocused sends focus to the
                        // left arrow.
                        if (changePosition == sumPosition) {//到最后一页了
                            if (!adapter.getShow()) {
                                rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.focus_normal));
                                leftImg.requestFocus();
                                leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_focus));
                            }
                        } else {
                            rightImg.setImageDrawable(getResources().getDrawable(R.mipmap.right_focus));
                            // The left arrow image shows whether a previous page exists after the
                            // step forward.
                            if (changePosition == 1) {//当前为第一页
                                leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_normal));
                            } else {
                                leftImg.setImageDrawable(getResources().getDrawable(R.mipmap.left_press));
                            }
                        }
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Consumed so focus stays on the left arrow instead of moving further left.
                if (leftImg.hasFocus()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (rightImg.hasFocus()) {
                    return true;
                }
                if(tabAdapter.getShow()){
                    // RIGHT is consumed on the last tab so focus does not leave the tab row.
                    if(tabAdapter.getSelect()==tabAdapter.getListSize()-1){
                        return true;
                    }
                }
                // Consumed on the last item of the current page, whose size is at most pageSize.
                if(adapter.getShow()){
                    if(adapter.getSelect()==adapter.getList().size()-1){
                        return true;
                    }
                }
                // With the left arrow focused on the last page the right arrow has nothing to do,
                // so moving right is consumed.
                if(leftImg.hasFocus()){
                    if(changePosition==sumPosition){
                        return true;
                    }
                }
                break;
        }
        // Any key not consumed above gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reorders resources so those whose getRspver contains the first search label come first, then
     * those matching the second, then the rest in their given order.
     */
    private List<DetailResource> getSortList(List<DetailResource> resTemp) {
        List<DetailResource> returnList = new ArrayList<>();
        List<String> searchList = new ArrayList<>();
        searchList.add("人教");
        searchList.add("北师大");

        // A resource matching both labels is added twice here; the set below keeps only its first
        // place.
        for (int i = 0; i < searchList.size(); i++) {
            for (int j = 0; j < resTemp.size(); j++) {
                if (resTemp.get(j).getRspver().contains(searchList.get(i))) {
                    returnList.add(resTemp.get(j));
                }
            }
        }
        // Adding every resource and then passing through a LinkedHashSet keeps each at its first
        // position, dropping repeats as judged by DetailResource's equals and hashCode.
        returnList.addAll(resTemp);
        LinkedHashSet<DetailResource> h = new LinkedHashSet<>(returnList);
        returnList = new ArrayList<>(h);
        return returnList;
    }
}
