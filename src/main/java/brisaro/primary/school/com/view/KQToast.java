/*
 * Wraps Toast.makeText with the short duration; the caller must still call show().
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用内统一的提示
 */
public class KQToast {

    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
