/*
 * Shows one tab of makeup materials in a staggered grid. It builds CocoppaData items from the
 * fragment arguments ("url", "full" and "height" lists, plus "tag" and "canAdd"), adds a header
 * labelled ranking or like, a footer and a bottom banner ad, and hands thumbnail selections to the
 * host activity. When a user scroll reaches the end, it asks the host's OnFragmentScrollListener
 * for the next page, passing itself as both callbacks. The host answers through onNotify with more
 * items, or through onNoLikeNotify, which swaps header and footer for a message with a button that
 * starts another app and logs an analytics event. The host is cast to MakeupActivity and is
 * expected to implement the scroll and selection listener interfaces.
 */
package jp.obtenor.app.cocoppa_pot.select;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetix.view.BannerView;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.ad.AdHelper;
import jp.obtenor.app.cocoppa_pot.data.CocoppaData;
import jp.obtenor.app.cocoppa_pot.util.analytics.AnalyticsTracker;
import jp.obtenor.app.cocoppa_pot.util.resource.CarrierResIds;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;

public class CocoppaDataFragment extends Fragment implements NoLikeListener, OnNotifyListener {

    /**
     * Backing list shared with the adapter; onNotify appends to it and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<CocoppaData> items;
    private RequestQueue requestQueue;
    private CocoppaDataAdapter adapter;
    private StaggeredGridView gridView;
    /**
     * Kept so onNoLikeNotify can remove it from the grid.
     */
    private LinearLayout header;
    /**
     * Replaced by a button footer in onNoLikeNotify, or when onNotify reports that no pages
     * remain.
     */
    private LinearLayout footer;

    /**
     * Gate for page requests: cleared when a request is sent and set again only when onNotify
     * reports more pages, so at most one next-page request is outstanding at a time.
     */
    private boolean hasMore = true;
    /**
     * Becomes true at the end of onCreateView; onNoLikeNotify clears it, after which onNotify
     * results are dropped.
     */
    private boolean loaded;

    /**
     * Static, so the flag is shared by every instance of this fragment; drag or fling sets it,
     * idle clears it.
     */
    private static boolean isScrolling;
    private OnFragmentScrollListener scrollListener;
    private OnSelectedCocoppaDataListener selectedListener;
    private OnNotifyListener notifyListener;
    private NoLikeListener noLikeListener;

    /**
     * Number of the last requested page; onCreateView sets it to 1 and each request pre-increments
     * it, so the first scroll request asks for page 2.
     */
    private int  page;

    /**
     * Tab id from the "tag" argument; "tab2" selects the ranking header and events, any other
     * value the like ones.
     */
    private String tab;

    /**
     * Only one of the two ad views is created, chosen by AdHelper.isAdstirEnabled; the lifecycle
     * callbacks pause, resume and destroy only the AdMob view.
     */
    private AdView admobView = null;
    private BannerView adstirView = null;

    /**
     * Parallel lists from the arguments: entry i of each forms one item, so "full" and "height"
     * need at least as many entries as "url".
     */
    private ArrayList<String> urls;
    private ArrayList<String> fullUrls;
    private ArrayList<Integer> heights;

    private Button openButton;

    /**
     * Installed only when the "canAdd" argument is true, so other tabs never request further
     * pages.
     */
    private void attachScrollListener(StaggeredGridView grid) {
        grid.setOnScrollListener(new GridViewOnScrollListener());
    }

    /**
     * isRanking true yields the ranking label, false the like label; the resulting string becomes the
     * adapter's tag for selections.
     */
    private String getHeaderLabel(boolean isRanking) {
        if (isRanking) {
            return ResourceUtils.getString(getActivity(), R.string.label_makeup_ranking);
        } else {
            return ResourceUtils.getString(getActivity(), R.string.label_makeup_like);
        }
    }

    /**
     * Valid only after onCreateView has read tab from the arguments.
     */
    private boolean isTabTwo() {
        return tab.equals("tab2");
    }

    /**
     * Sends a start-app analytics event whose label names the host's data state ("board", "icon"
     * or "button", and for "button" whether the data mode is "icon"), in its ranking form for tab2
     * and its like form otherwise. A state outside those three leaves the label null.
     */
    final void trackStartEvent() {
        String state = null;
        String category = ResourceUtils.getString(getActivity(), R.string.category_start_app);
        String action = ResourceUtils.getString(getActivity(), R.string.action_start_cocoppa);

        if (isTabTwo()) {
            switch (((MakeupActivity) getActivity()).getDataState()) {
                case "board":
                    state = ResourceUtils.getString(getActivity(), R.string.label_cocoppa_material_board_ranking);
                    break;
                case "icon":
                    state = ResourceUtils.getString(getActivity(), R.string.label_cocoppa_material_icon_ranking);
                    break;
                case "button":
                    if (((MakeupActivity) getActivity()).getDataMode().equals("icon")) {
                        state = ResourceUtils.getString(getActivity(), R.string.label_cocoppa_material_button_icon_ranking);
                    } else {
                        state = ResourceUtils.getString(getActivity(), R.string.label_cocoppa_material_button_wp_ranking);
                    }
                    break;
            }
        } else {
            switch (((MakeupActivity) getActivity()).getDataState()) {
                case "board":
                    state = ResourceUtils.getString(getActivity(), R.string.label_cocoppa_material_board_like);
                    break;
                case "icon":
                    state = ResourceUtils.getString(getActivity(), R.string.label_cocoppa_material_icon_like);
                    break;
                case "button":
                    if (((MakeupActivity) getActivity()).getDataMode().equals("icon")) {
                        state = ResourceUtils.getString(getActivity(), R.string.label_cocoppa_material_button_icon_like);
                    } else {
                        state = ResourceUtils.getString(getActivity(), R.string.label_cocoppa_material_button_wp_like);
                    }
                    break;
            }
        }

        AnalyticsTracker.sendEvent(getActivity().getApplication(), category, action, state);
    }

    /**
     * Caches the host as scroll and selection listener; a failed cast is caught, leaving the
     * failed listener and any after it unassigned.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            scrollListener =  (OnFragmentScrollListener) activity;
            selectedListener = (OnSelectedCocoppaDataListener) activity;
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_icon, container, false);

        // A new Volley queue per view creation; the adapter's ImageLoader issues its thumbnail
        // requests through it.
        requestQueue = Volley.newRequestQueue(getActivity());

        urls = getArguments().getStringArrayList("url");
        fullUrls = getArguments().getStringArrayList("full");
        heights = getArguments().getIntegerArrayList("height");
        tab = getArguments().getString("tag");

        items = new ArrayList<CocoppaData>();

        // With initial data, one item is built per URL; with none, the host is asked right away
        // via onScrollEnd with page 0 and the final flag true, using this fragment for both
        // callbacks.
        if (urls != null && urls.size() > 0) {
            for (int i = 0; i < urls.size(); i++) {
                items.add(new CocoppaData(urls.get(i), fullUrls.get(i), heights.get(i).intValue()));
            }
        } else {
            scrollListener.onScrollEnd(0, this, this, tab, 0, true);
        }

        // Ranking or Like
        header = (LinearLayout) inflater.inflate(R.layout.makeup_fragment_header, null);
        // Only tab2 changes the header text; other tabs keep the layout's own text.
        if (isTabTwo()) {
            TextView view = header.findViewById(R.id.makeup_fragment_text);
            view.setText(getResources().getString(R.string.makeup_fragment_text_ranking));
        }

        gridView = v.findViewById(R.id.cocoppa_grid_fragment);
        gridView.addHeaderView(header);

        String label = getHeaderLabel(isTabTwo());

        // The header label becomes the adapter's selection tag, and the host's isDataIcon decides
        // whether rows draw the cover image.
        adapter = new CocoppaDataAdapter(getActivity(), items, requestQueue, label, selectedListener, ((MakeupActivity) getActivity()).isDataIcon());

        footer = (LinearLayout) inflater.inflate(R.layout.footer, null);
        gridView.addFooterView(footer);

        gridView.setAdapter(adapter);

        if (getArguments().getBoolean("canAdd")) {
            attachScrollListener(gridView);
        }

        // Both callback fields point at this fragment; each page request passes them to the host.
        notifyListener = this;
        noLikeListener = this;

        page = 1;

        // The inflated root is cast to LinearLayout and must contain the cocoppa_data_bottom
        // container the ad goes into.
        addAdFooter((LinearLayout) v);

        // Set last, so a reply that reaches onNotify before this line is ignored.
        loaded = true;

        return v;
    }

    /**
     * Returns this fragment itself, the same object held in notifyListener.
     */
    public OnNotifyListener getNotifyListener() {
        return this;
    }

    /**
     * Adds an Adstir banner or an AdMob banner, never both, to the bottom container.
     */
    private void addAdFooter(LinearLayout mainView) {
        if (AdHelper.isAdstirEnabled()) {
            adstirView = AdHelper.createAdstirView(getActivity(),
                    R.string.adstir_media, R.integer.adstir_select_app_footer,
                    AdHelper.AdstirAdSize.SIZE320x50);
            AdHelper.addAdView(mainView.findViewById(R.id.cocoppa_data_bottom), adstirView);
        } else {
            admobView = AdHelper.createAdmobView(getActivity(),
                    R.string.admob_select_app_footer, AdHelper.AdmobAdSize.BANNER);
            AdHelper.addAdView(mainView.findViewById(R.id.cocoppa_data_bottom), admobView);
        }
    }

    /**
     * Only the AdMob banner is destroyed here; the Adstir view gets no lifecycle call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (admobView != null) {
            admobView.destroy();
        }
    }

    /**
     * Pauses the AdMob banner, if one was created, along with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (admobView != null) {
            admobView.pause();
        }
    }

    /**
     * Resumes the AdMob banner, if one was created.
     */
    @Override
    public void onResume()  {
        super.onResume();
        if (admobView != null) {
            admobView.resume();
        }
    }

    /**
     * Requests the next page when the end of the grid comes into view during a user-driven scroll.
     */
    public class GridViewOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, final int totalItemCount) {
            // For example, first visible 40 plus 12 visible reaches a total of 52 and fires; the
            // isScrolling check stops onScroll calls made without a touch or fling from triggering
            // it.
            if(CocoppaDataFragment.isScrolling && firstVisibleItem + visibleItemCount >= totalItemCount) {
                if (hasMore) {
                    hasMore = false;
                    // ++page updates the field before the call, so the host sees 2 on the first
                    // request after onCreateView.
                    scrollListener.onScrollEnd(++page, notifyListener, noLikeListener, tab, 0, false);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_FLING:
                case SCROLL_STATE_TOUCH_SCROLL:
                    CocoppaDataFragment.isScrolling = true;
                    break;
                case SCROLL_STATE_IDLE:
                    CocoppaDataFragment.isScrolling = false;
                    break;
            }
        }
    }

    /**
     * True only for the "icon" data state; "board", "button" and any unknown state give false.
     */
    private boolean isIconState() {
        switch (((MakeupActivity) getActivity()).getDataState()) {
            case "board":
                return false;
            case "icon":
                return true;
            case "button":
                return false;
        }
        return false;
    }

    /**
     * ログイン未対応時の画面を表示
     */
    @Override
    public void onNoLikeNotify(String dataMode) {
        // Message and thumbnail are chosen by isIconState: the icon versions for "icon", the
        // wallpaper versions otherwise.
        String message;
        Drawable drawable;

        if (isIconState()) {
            message = getResources().getString(R.string.no_login_message_icon);
            drawable = ResourceUtils.getDrawable(getActivity(), R.drawable.nolike_thum_icon);
        } else {
            message = getResources().getString(R.string.no_login_message_wp);
            drawable = ResourceUtils.getDrawable(getActivity(), R.drawable.nolike_thum_wall);
        }

        // change view
        gridView.removeFooterView(footer);
        // Header and footer are removed even when the activity is already gone; then no
        // replacement footer is added and loaded stays true.
        gridView.removeHeaderView(header);

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.nolike_footer, null);
            TextView messageView = footer.findViewById(R.id.nolike_message_middle);
            messageView.setText(message);
            ImageView imageView = footer.findViewById(R.id.nolike_image);
            imageView.setImageDrawable(drawable);
            openButton = footer.findViewById(R.id.button_cocoppa_open);
            // Starts the activity whose package and class names come from the CarrierResIds string
            // resources, then logs the start event.
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setClassName(ResourceUtils.getString(activity, CarrierResIds.primaryResId),
                            ResourceUtils.getString(activity, CarrierResIds.secondaryResId));
                    startActivity(intent);
                    trackStartEvent();
                }
            });
            openButton.setVisibility(View.VISIBLE);
            gridView.addFooterView(footer);
            // Clearing loaded turns every later onNotify into a no-op for this view.
            loaded = false;
        }
    }

    /**
     * 追加取得完了、リスト更新
     */
    @Override
    public void onNotify(ArrayList<String> url, ArrayList<String> full, ArrayList<Integer> height, boolean hasMore) {

        // Ignored unless the grid was built and no no-like screen replaced it; url, full and
        // height are parallel lists read index by index.
        if (loaded) {
            for (int i = 0; i < url.size(); i++) {
                items.add(new CocoppaData(url.get(i), full.get(i), height.get(i).intValue()));
            }

            adapter.notifyDataSetChanged();

            // More pages reopen the gate for the next scroll to the end; no more pages leaves
            // hasMore false, so scrolling never requests again.
            if (hasMore) {
                this.hasMore = true;
            } else {
                // no more pages: replace the footer with the open button
                gridView.removeFooterView(footer);
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The footer_button layout supplies the open button, whose handler matches the
                    // one in onNoLikeNotify.
                    footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.footer_button, null);
                    openButton = footer.findViewById(R.id.button_cocoppa_open);
                    openButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.setClassName(ResourceUtils.getString(activity, CarrierResIds.primaryResId),
                                    ResourceUtils.getString(activity, CarrierResIds.secondaryResId));
                            startActivity(intent);
                            trackStartEvent();
                        }
                    });
                    openButton.setVisibility(View.VISIBLE);
                    gridView.addFooterView(footer);
                }
            }
        }
    }
}
