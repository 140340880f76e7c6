/*
 * Robolectric test of the ID number dialog, hosted in the profile screen. The dialog shows the
 * number it was created with, refuses a malformed or empty number with a toast, and passes a
 * well-formed number to the save callback with a trailing lowercase x turned to uppercase.
 */
package com.pelbelia.main.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.pelbelia.AppTest;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.EditProfileActivity;
import com.pelbelia.main.custom.IdCardInputDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class IdCardInputDialogTest extends AppTest {

    @Test
    public void onlyAWellFormedNumberIsSaved() {
        EditProfileActivity host = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // A one-element array lets the lambda record what was saved.
        String[] saved = {null};
        IdCardInputDialog dialog = new IdCardInputDialog("11010119900307");
        dialog.setOnSaveCallback((d, idCard) -> {
            d.dismiss();
            saved[0] = idCard;
        });
        dialog.show(host.getSupportFragmentManager(), "IdCardInputDialog");
        // Idling runs the fragment transaction, so getDialog returns the shown dialog.
        shadowOf(getMainLooper()).idle();
        EditText et = dialog.getDialog().findViewById(R.id.et_idCard);
        assertEquals("11010119900307", et.getText().toString());

        // The starting value has only 14 digits, so saving it gives only the format toast.
        dialog.getDialog().findViewById(R.id.tv_save).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        et.setText("");
        dialog.getDialog().findViewById(R.id.tv_save).performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(saved[0]);

        // An 18-character number ending in a lowercase x is accepted and reaches the callback as
        // uppercase X.
        et.setText("11010119900307451x");
        dialog.getDialog().findViewById(R.id.tv_save).performClick();
        assertEquals("11010119900307451X", saved[0]);
    }
}
