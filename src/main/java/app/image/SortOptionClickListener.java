/*
 * Sets one field of a SortSelectorView on each tap and asks it to redraw the matching controls.
 * Codes 0 and 1 set the sort order and refresh the toggles. Codes 2, 3 and any other code set the
 * info type and refresh the radio buttons, and the other codes choose rating.
 */
package app.image;

import android.view.View;

import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.SortOrder;

/*
 * Click listener for the sort order and sort key options.
 *
 */
public final class SortOptionClickListener implements View.OnClickListener {
    /**
     * Fixed for each button. Any value other than 0 to 3 selects sorting by rating.
     */
    public final int optionType;
    public final SortSelectorView controller;

    public SortOptionClickListener(SortSelectorView cntl, int optionType) {
        this.optionType = optionType;
        this.controller = cntl;
    }

    @Override
    public final void onClick(View view) {
        switch (optionType) {
            case 0:
                controller.orderType = SortOrder.EOS_ORDER_HIGH_TO_LOW;
                controller.updateToggles();
                return;
            case 1:
                controller.orderType = SortOrder.EOS_ORDER_LOW_TO_HIGH;
                controller.updateToggles();
                return;
            case 2:
                controller.infoType = DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY;
                controller.updateRadios();
                return;
            case 3:
                controller.infoType = DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY;
                controller.updateRadios();
                return;
            default:
                controller.infoType = DatabaseInfoType.EOS_DATABASE_INFO_RATING;
                controller.updateRadios();
                return;
        }
    }
}
