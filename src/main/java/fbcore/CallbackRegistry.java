package fbcore;

import android.content.Intent;

/** Hands an activity result to the Facebook flow that started that activity. */
public interface CallbackRegistry {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
