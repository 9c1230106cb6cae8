package app.image;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.SortOrder;

/**
 * Layout for selecting the sort type and the sort order.
 */
public final class SortSelectorView extends LinearLayout {

    /** Selected infoType. */
    public DatabaseInfoType infoType;

    /** Selected sort order type. */
    public SortOrder orderType;

    // Toggle for sort type and order.
    /** Toggle for asc . */
    public ToggleButton ascToggle;

    /** Toggle for desc. */
    public ToggleButton descToggle;

    // Radio button for sort type
    /** Radio for filename. */
    public RadioButton filenameRadio;

    /** Radio for date. */
    public RadioButton dateRadio;

    /** Radio for file size. */
    public RadioButton fileSizeRadio;

    /**
     * Constructor of this class.
     *
     * @param   context     Context using this view.
     */
    public SortSelectorView(Context context) {
        super(context);
    }


    /**
     * Get selected sort type.
     *
     * @return  selected sort type.
     */
     public DatabaseInfoType getInfoType() {
         return this.infoType;
     }



    /**
     * Get sort order type.
     *
     * @return  sort order type.
     */
     public SortOrder getOrderType() {
         return this.orderType;
     }

    /* Update radio button checks. */
    public void updateRadios() {
        // infoType must be set before this call, or ordinal() throws. The mapping follows the
        // DatabaseInfoType declaration order: 0 is filename, 1 is file size and 2 is date. Other
        // ordinals leave the radios unchanged.
        switch (this.infoType.ordinal()) {
            case 0 :
                this.filenameRadio.setChecked(true);
                this.dateRadio.setChecked(false);
                this.fileSizeRadio.setChecked(false);
                break;
            case 1 :
                this.filenameRadio.setChecked(false);
                this.dateRadio.setChecked(false);
                this.fileSizeRadio.setChecked(true);
                break;
            case 2 :
                this.filenameRadio.setChecked(false);
                this.dateRadio.setChecked(true);
                this.fileSizeRadio.setChecked(false);
                break;
            default :
                // do nothing;
        } // switch
    } // updateRadios


    /* Update toggle button checks. */
    public void updateToggles() {
        // orderType must be set before this call. Ordinal 0 checks desc and ordinal 1 checks asc,
        // so reordering SortOrder swaps the toggles. Other ordinals change nothing.
        switch (this.orderType.ordinal()) {
            case 0 :
                this.ascToggle.setChecked(false);
                this.descToggle.setChecked(true);
                break;
            case 1 :
                this.ascToggle.setChecked(true);
                this.descToggle.setChecked(false);
                break;
            default:
                // do nothing;
        } // switch
    } // updateToggles

}
