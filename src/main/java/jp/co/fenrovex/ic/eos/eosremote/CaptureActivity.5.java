package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.view.View;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEventListener;
import java.util.List;
import java.util.Map;

public class CaptureActivity extends Activity implements
                        EOSEventListener,
                        PictureViewSlideView.PictureViewSlideViewI,
                        CaptureReleaseButton.CaptureReleaseButtonI,
                        PowerZoomSettingView.PowerZoomSettingListener
{

    // for displaying remote panel

    void displayCameraPropertyInfo()
    {
        boolean fEnable;

        // clear
        maPropertySelectorList.clear();

        // hide the information layout while no camera is connected
        if( EOSCore.getInstance().getConnectedCamera() == null || EOSCore.getInstance().getConnectedCamera().isConnected() == false )
        {
            findViewById( R.id.capture_information_layout ).setVisibility( View.GONE );
        }
        else
        {
            findViewById( R.id.capture_information_layout ).setVisibility( View.VISIBLE );
        }

        // display
        for ( Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet() ) {
            entry.getValue().displayControl();
        }

        // for MF button
        updateMFButtonVisibility();

        // for property view
        if( mnDispProperty != 0 ) {
            // Mode 10 only checks that the current selector page still has a displayable control;
            // if it has none, the option layout is closed.
            fEnable = isEnablePropertyCtrlSelector( 10 );
            if( fEnable == false ) {
            	closeOptionLayout();
        	}
        	else {
        		displayOptionLayout();
        	}
        }
    }

    // for property display selector
    // nMode: 0, 10, 11, 12/13, 20, 21 select how the selector page is evaluated
    boolean isEnablePropertyCtrlSelector( int nMode )
    {
        boolean fReturn = true;
        int nPage0 = 0;
        int nPage1 = 0;
        // Starts at the current page, so modes that pick no page change nothing below.
        int nSetPage = mnPropertySelectorPage;
        int nTemp;

        // for MF button
        nPage0 += mfMFButtonEnable ? 1 : 0;

        // count pages
        if( mPropCtrlMap != null ) {
            for ( Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet() )
            {
                // Page -1 marks a control that takes no part in the selector.
                if( entry.getValue().mnSelectorPage == -1 ) continue;
                if( entry.getValue().mfSelectorDisplay ) {
                    if( entry.getValue().mnSelectorPage == 0 ) {
                        nPage0++;
                    }
                    else if( entry.getValue().mnSelectorPage == 1 ) {
                        nPage1++;
                    }
                }
            }
        }

        // evaluate control
        if( nMode == 0 ) {
            if( nPage0 > 0 ) {
                nSetPage = 0;
            }
            else if( nPage1 > 0 ) {
                nSetPage = 1;
            }
            else {
                fReturn = false;
            }
        }
        else if( nMode == 10 ) {
            if( mnPropertySelectorPage == 0 && nPage0 == 0 ) {
                fReturn = false;
            }
            else if( mnPropertySelectorPage == 1 && nPage1 == 0 ) {
                fReturn = false;
            }
        }
        else if( nMode == 11 ) {
        	if( nPage0 == 0 && nPage1 == 0 ) {
                fReturn = false;
        	}
        	else {
	        	if( mnPropertySelectorPage == 0 && nPage0 == 0 ) {
	        		nSetPage = 1;
	        	}
	        	else if( mnPropertySelectorPage == 1 && nPage1 == 0 ) {
	        		nSetPage = 0;
	        	}
        	}
        }
        else if( nMode == 12 || nMode == 13 ) {
            // Switches only if the other page has entries; otherwise the page stays and the result
            // is still true.
            if( mnPropertySelectorPage == 0 ) {
                if( nPage1 > 0 ) {
                    nSetPage = 1;
                }
            }
            else if( mnPropertySelectorPage == 1 ) {
                if( nPage0 > 0 ) {
                    nSetPage = 0;
                }
            }
        }
        else if( nMode == 20 ) {
            nTemp = 0;
            if( nPage0 > 0 ) {
                nTemp++;
            }
            if( nPage1 > 0 ) {
                nTemp++;
            }
            // True only when both pages have entries, so there is another page to switch to.
            if( nTemp >= 2 ) {
                fReturn = true;
            }
            else {
                fReturn = false;
            }
        }
        else if( nMode == 21 ) {
            if( mnPropertySelectorPage == 0 ) {
            	if( mfMFButtonEnable ) {
	                // With the MF button shown, page 0 needs at least two controls besides it. For
	                // example, MF plus one control gives nPage0 = 2, which returns false.
	                if( nPage0 <= 2 ) {
	                    fReturn = false;
	                }
            	}
            	else {
	                if( nPage0 <= 1 ) {
	                    fReturn = false;
	                }
            	}
            }
            else if( mnPropertySelectorPage == 1 ) {
                if( nPage1 <= 1 ) {
                    fReturn = false;
                }
            }
        }

        // adjust page display
        if( fReturn ) {
            // Changing the page redraws through displayCameraPropertyInfo, which calls this method
            // again in mode 10. The nested call cannot recurse further, because mode 10 never
            // picks a new page and the page already equals nSetPage.
            if( nSetPage != -1 && nSetPage != mnPropertySelectorPage ) {
                mnPropertySelectorPage = nSetPage;
                // redisplay
                // When property control display settings are changed
                displayCameraPropertyInfo();
                // for MF button
                updateMFButtonVisibility();
            }
        }
        return fReturn;
    }

    // close property list
    void closeOptionLayout()
    {
        mnDispThumbnaile = 0;
        mnDispProperty = 0;
        mnDispPropertyType = 0;
        // option layout
        displayOptionLayout();
    }

    Integer								mnDispProperty;
    Integer								mnDispPropertyType;
    Integer								mnDispThumbnaile;
    int									mnPropertySelectorPage;
    boolean								mfMFButtonEnable;
    //
    List<Integer>						maPropertySelectorList;
    Map<Integer, PropertyControl>
    									mPropCtrlMap;
}
