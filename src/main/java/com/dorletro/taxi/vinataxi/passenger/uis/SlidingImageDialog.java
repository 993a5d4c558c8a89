/*
 * Shows a paged dialog with one web page per ad entry, each page loading the entry's URL in its
 * own WebView. A page indicator is bound to the pager, and a skip control dismisses the dialog.
 * The pager adapter reads the list passed to the constructor on every call, so the list must be
 * non-null and the page count follows its size.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.models.responses.AdsInfoResponse;

import java.util.List;

public class SlidingImageDialog extends Dialog {
    private Context context;
    private ViewPager mViewPager;
    private MyAdapter adapter;
    private ExtensiblePageIndicator mIndicator;
    /**
     * Read directly by the adapter; an empty list gives a pager with no pages.
     */
    private List<AdsInfoResponse> adsList;

    public SlidingImageDialog(Context context, List<AdsInfoResponse> list) {
        super(context, R.style.DialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_sliding_image_dialog);
        this.context = context;
        this.adsList = list;
        initView();

    }

    private void initView() {
        mViewPager = findViewById(R.id.view_pager);
        adapter = new MyAdapter();
        mViewPager.setAdapter(adapter);
        mIndicator = findViewById(R.id.flexibleIndicator);
        mIndicator.initViewPager(mViewPager);
        findViewById(R.id.skip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }

        });
    }

    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return adsList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page itself as the key object, so comparing by
            // identity matches each page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view is inflated when the pager creates a page and removed again in destroyItem,
            // so a page that leaves the pager's kept range reloads its URL when it comes back.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_sliding_image_item, container, false);
            WebView webView = view.findViewById(R.id.web_view);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(adsList.get(position).getUrl());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
