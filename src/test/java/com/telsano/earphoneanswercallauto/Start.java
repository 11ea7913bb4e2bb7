/*
 * Launches the app with three contacts and waits for them to be listed. It then renders the decor
 * view with native graphics into an ARGB bitmap and walks the visible view tree to print it.
 */
package com.telsano.earphoneanswercallauto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=Start. Writes the screen to
 * target/screen.png and prints its texts. Kept out of the default test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Host.contacts("Bruno Diaz", "+33612345678", "Alice Moreau", "+33698765432", "Chen Wei", "+8613800138000");
        MainActivity activity = Host.launch().get();
        Host.awaitContacts(activity, 3);

        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so layout must already have run, as launch and
        // awaitContacts ensure.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must exist; the stream is closed even when compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(screen);
        System.out.println("Screen written to target/screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton extends TextView, so it must be tested first, or switches would print as
        // plain text.
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            System.out.println("[" + (button.isChecked() ? "x" : " ") + "] " + button.getText()
                    + (button.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Other groups recurse in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
