package brisaro.primary.school.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that shows the HTML of a teaching plan (TeacherPlansView).
 */
public class PlanWebview extends WebView {

    /**
     * Used when the view is inflated from a layout file.
     */
    public PlanWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
