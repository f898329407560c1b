/*
 * Shows one of two help web pages in a WebViewController, chosen by a "flag" argument.
 * createWithFlag stores the flag in the arguments, and onCreate reads it. onCreateView inflates
 * the layout once and finds the controller. onActivityCreated then loads the page, after the view
 * exists. reload lets the host refresh whatever is shown.
 */
package com.ixneren.reader.ui.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.network.UrlManager;
import com.yqxsdq.siglebook.R;

public class HelpWebFragment extends Fragment {
    private View rootView;
    private String pageFlag; //页面标记
    private WebViewController webController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            pageFlag = args.getString("flag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused, so the controller lookup happens only on the first
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_helper_web, null);

            initWebView();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on every activity creation, including when the cached view is reused, so the page
        // is loaded again each time.
        loadPage();
    }

    /**
     * 加载页面
     */
    private void loadPage() {
        String url;

        // A missing or unknown flag leaves the web view empty. Only FLAG_USER_HELP and
        // FLAG_MY_FEEDBACK map to URLs.
        if (TextUtils.isEmpty(pageFlag)) {
            return;
        }

        if (pageFlag.equals(HelpCenterActivity.FLAG_USER_HELP)) {
            url = UrlManager.getUserHelpUrl();
        } else if (pageFlag.equals(HelpCenterActivity.FLAG_MY_FEEDBACK)) {
            url = UrlManager.getMyFeedbackUrl();
        } else {
            return;
        }

        webController.loadUrl(url, true);
    }

    /**
     * web重新加载
     */
    public void reload() {
        // Does nothing if called before the view is built.
        if (webController != null) {
            webController.reload();
        }
    }

    private void initWebView() {
        webController = (WebViewController) rootView.findViewById(R.id.frag_helper_content_view);
    }

    /**
     * This is an instance method, so callers need an existing fragment to make a new one. The flag
     * survives recreation because it lives in the fragment arguments.
     */
    public HelpWebFragment createWithFlag(String flag) {
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);

        HelpWebFragment frag = new HelpWebFragment();
        frag.setArguments(bundle);

        return frag;
    }
}
