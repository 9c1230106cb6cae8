/*
 * Steps a bracket picker's selection one entry back or forward in its values array. Nothing
 * happens when no value is selected (-1), the array is empty, the selection already sits at the
 * end it would step past, or the selected value is not in the array.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;

public final class ValueStepClickListener implements View.OnClickListener {
    /**
     * 0 steps to the previous entry; any other value steps to the next.
     */
    public final int isPlus;
    public final BracketSettingView picker;

    public ValueStepClickListener(BracketSettingView picker, int isPlus) {
        this.isPlus = isPlus;
        this.picker = picker;
    }

    @Override
    public final void onClick(View v) {
        int index;
        switch (this.isPlus) {
            case 0:
                BracketSettingView picker = this.picker;
                int selected = picker.selectedValue;
                if (selected != -1) {
                    int[] values = picker.values;
                    int length = values.length;
                    // Checking values[0] first keeps index - 1 from dropping below 0. For example,
                    // with values {-2, 0, 2} and 0 selected, the search finds index 1 and selects
                    // -2; with -2 selected the click returns at once.
                    if (length != 0 && values[0] != selected) {
                        index = 0;
                        while (true) {
                            if (index >= length) {
                                index = -1;
                                break;
                            }
                            // The search stops at the first match, so with duplicate values the
                            // step starts from the earliest one.
                            if (picker.values[index] == picker.selectedValue) {
                                break;
                            }
                            index++;
                        }
                        // A selection not found in values is left unchanged.
                        if (index == -1) {
                            return;
                        }
                        picker.setSelectedValue(picker.values[index - 1]);
                        return;
                    }
                    return;
                }
                return;
            default:
                BracketSettingView picker2 = this.picker;
                int selectedValue = picker2.selectedValue;
                if (selectedValue != -1) {
                    int[] values2 = picker2.values;
                    int length2 = values2.length;
                    // Checking the last entry first keeps index + 1 inside the array. For example,
                    // with values {-2, 0, 2} and 0 selected the step selects 2, and with 2
                    // selected it does nothing.
                    if (length2 != 0 && values2[length2 - 1] != selectedValue) {
                        index = 0;
                        while (true) {
                            if (index >= length2) {
                                index = -1;
                                break;
                            }
                            if (picker2.values[index] == picker2.selectedValue) {
                                break;
                            }
                            index++;
                        }
                        if (index == -1) {
                            return;
                        }
                        picker2.setSelectedValue(picker2.values[index + 1]);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
