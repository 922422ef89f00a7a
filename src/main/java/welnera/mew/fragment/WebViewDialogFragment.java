/*
 * Shows a web page inside a dialog, with title text, a close button, a progress indicator and a
 * hidden button. newInstance packs the URL and title into the arguments. onCreateView inflates the
 * layout, looks up the views and sets up the dialog window, then lets ButterKnife bind the same
 * layout. onViewCreated sets up the WebView and loads the URL. Every dismissal also runs the host
 * activity's back handling. Taps on the hidden button count down a per-view counter, and once it
 * reaches zero each further tap shows an Other dialog as a child fragment.
 */
package welnera.mew.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnera.mew.R;
import welnera.mew.utils.Other;

/**
 * The class is its own click listener so it can be attached to btnOut directly; the debounced
 * listeners from the generated binding call the same onClick.
 */
public class WebViewDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument keys. newInstance writes them and onViewCreated reads them back with getString.
     */
    public static final String TAG_URL = "url";
    public static final String TITLE = "title";

    /**
     * Fields bound by ButterKnife cannot be private, because the generated binding class assigns
     * them directly from outside this class.
     */
    @BindView(R.id.header)
    RelativeLayout header;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.btnHidden)
    ImageView btnHidden;
    private WebView myWebView;
    private RelativeLayout progressbar;
    private TextView tvTitle;
    private ImageView btnOut;
    /**
     * Counts the btnHidden taps still needed before Other is shown. It is reset to 10 whenever the
     * view is created, so the count starts over after view recreation.
     */
    private  int countDown;

    /**
     * url is stored under TAG_URL and loaded as the page URL. onViewCreated reads both arguments,
     * so create instances through this method.
     */
    public static WebViewDialogFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString(WebViewDialogFragment.TAG_URL, url);
        args.putString(WebViewDialogFragment.TITLE, title);
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        // Values kept in the arguments survive the framework recreating the fragment; constructor
        // parameters would not.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_webview, container, false);
        myWebView = view.findViewById(R.id.webView);
        progressbar = view.findViewById(R.id.progressbar);
        tvTitle = view.findViewById(R.id.tvTitle);
        btnOut = view.findViewById(R.id.btnOut);
        btnOut.setOnClickListener(this);
        // requestFeature has to come before the window gets its content, which DialogFragment sets
        // only after onCreateView returns. The transparent background leaves only the inflated
        // layout's own background visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps no longer close the dialog. The back key and btnOut still do, and both
        // paths end in onDismiss.
        getDialog().setCanceledOnTouchOutside(false);
        countDown = 10;
        // Binding runs after btnOut.setOnClickListener(this), so ButterKnife's debounced listener
        // replaces that one; both call onClick. It also assigns webView to the same view already
        // held in myWebView.
        ButterKnife.bind(this, view);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(getArguments().getString(TITLE));
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadsImagesAutomatically(true);

        // The URL argument is loaded as given, with JavaScript enabled by the lines above.
        myWebView.loadUrl(getArguments().getString(TAG_URL));
        // Setting any WebViewClient keeps link navigation inside this WebView. The progress bar is
        // shown on each page start and hidden on each finish, so redirects toggle it once per
        // page.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressbar.setVisibility(View.GONE);
            }
        });
        // Forces software rendering on API 19 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Unlike the default show, this commit allows state loss. Called after the host has saved
        // its state, it still adds the dialog instead of throwing IllegalStateException, but the
        // addition can be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal, whether from btnOut, the back key or any other path, also runs the host
        // activity's back handling. The null check skips this once the fragment is detached.
        if(getActivity() != null){
            getActivity().onBackPressed();
        }
        super.onDismiss(dialog);
    }

    @Override
    @OnClick({R.id.btnHidden, R.id.btnOut})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOut:
                getDialog().dismiss();
                break;
            case R.id.btnHidden:
                // countDown starts at 10. Taps one through ten lower it to 0, and the eleventh tap
                // shows Other. Because it then stays at 0, every later tap shows another one,
                // owned by this dialog's child fragment manager.
                if (countDown == 0) {
                    Other other = Other.newInstance("Love");
                    other.show(getChildFragmentManager(), null);
                } else {
                    countDown--;
                }
                break;
        }
    }
}
