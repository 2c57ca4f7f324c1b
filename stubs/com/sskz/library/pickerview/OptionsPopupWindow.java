// Stand-in for the sskz library's OptionsPopupWindow (not served; a fork of Android-PickerView 1.x):
// a bottom popup with up to three NumberPicker wheels, each followed by its unit label, and a
// confirm button that reports the selected indices and dismisses. With linkage the second wheel
// lists options2.get(first) and the third options3.get(first).get(second); without it they list
// the items at index 0. The third wheel is hidden when options3 is null. The fork's fifth
// setPicker flag is taken as "cyclic" (wheels wrap around).
package com.sskz.library.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsPopupWindow extends PopupWindow {
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final TextView[] labels = new TextView[3];
    private ArrayList<ArrayList<String>> options2;
    private ArrayList<ArrayList<ArrayList<String>>> options3;
    private boolean linkage;
    private boolean cyclic;
    private OnOptionsSelectListener listener;

    public OptionsPopupWindow(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(),
                            options3 == null ? 0 : wheels[2].getValue());
                }
                dismiss();
            }
        });
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmParams.gravity = Gravity.END;
        root.addView(confirm, confirmParams);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        NumberPicker.OnValueChangeListener follow = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    if (picker == wheels[0]) {
                        fillSecond();
                    }
                    fillThird();
                }
            }
        };
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener(follow);
            labels[i] = new TextView(context);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(labels[i]);
        }
        root.addView(row);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2,
                          ArrayList<ArrayList<ArrayList<String>>> options3, boolean linkage, boolean cyclic) {
        this.options2 = options2;
        this.options3 = options3;
        this.linkage = linkage;
        this.cyclic = cyclic;
        int third = options3 == null ? View.GONE : View.VISIBLE;
        wheels[2].setVisibility(third);
        labels[2].setVisibility(third);
        fill(wheels[0], options1);
        fillSecond();
        fillThird();
    }

    public void setLabels(String label1, String label2, String label3) {
        labels[0].setText(label1);
        labels[1].setText(label2);
        labels[2].setText(label3);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheels[0].setValue(option1);
        fillSecond();
        wheels[1].setValue(option2);
        fillThird();
        wheels[2].setValue(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    private void fillSecond() {
        fill(wheels[1], options2.get(linkage ? wheels[0].getValue() : 0));
    }

    private void fillThird() {
        if (options3 != null) {
            fill(wheels[2], options3.get(linkage ? wheels[0].getValue() : 0).get(linkage ? wheels[1].getValue() : 0));
        }
    }

    private void fill(NumberPicker wheel, ArrayList<String> items) {
        // The old labels must go before the range shrinks, or NumberPicker indexes past them.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.size() - 1);
        wheel.setDisplayedValues(items.toArray(new String[0]));
        wheel.setWrapSelectorWheel(cyclic);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
