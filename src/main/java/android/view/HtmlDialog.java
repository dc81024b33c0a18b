/*
 * Shows a dialog with a title, an OK button that closes it, and a raw HTML resource rendered in a
 * WebView. Each time the view is built, the title and resource id are read back from the fragment
 * arguments. The resource bytes are then copied into a string and passed to the WebView as HTML.
 */
package android.view;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import zennevik.carhome.DialogCloseListener;
import zennevik.carhome.R;

/**
 * Fragment holding a title and raw HTML resource. The two-argument constructor keeps them in the
 * arguments too, so a fragment restored through the no-argument constructor gets them back.
 */
@SuppressLint("ValidFragment")
public class HtmlDialog extends DialogFragment {
    public String title;
    public WebView webView=null;
    public int resourceId;

    public HtmlDialog() {}

    public HtmlDialog (String title,int resourceId ) {
        this.title=title;
        this.resourceId=resourceId;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("resourceId", resourceId);
        setArguments(args);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are used instead of the fields because they come back when the fragment is
        // recreated through the no-argument constructor; the fields are overwritten from them
        // here.
        title = getArguments().getString("title");
        resourceId = getArguments().getInt("resourceId");
        View v = inflater.inflate(R.layout.html_dialog, container);
        webView = (WebView) v.findViewById(R.id.webview);
        Button button = (Button) v.findViewById(R.id.okButton);
        button.setOnClickListener(new DialogCloseListener(this));
        webView.setBackgroundColor(Color.WHITE);
        String summary = null;
        try {
            InputStream stream = getActivity().getResources().openRawResource(resourceId);
            // Copies the stream in 4096-byte chunks until read returns -1. toString decodes the
            // bytes with the platform default charset, and loadData is told the data is utf-8.
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int read;
            while ((read = stream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.close();
            stream.close();
            summary = output.toString();
            Log.i("ResourceUtils", "ResourceUtils loaded resource to string:" + summary);
        } catch (Exception e) {
            Log.e("ResourceUtils", "ResourceUtils failed to load resource to string", e);
            // On any failure summary is null, and the WebView is still loaded with it below.
            summary = null;
        }
        webView.loadData(summary, "text/html", "utf-8");
        getDialog().setTitle(title);
        return v;
    }

}
