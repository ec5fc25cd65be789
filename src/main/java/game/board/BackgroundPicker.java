/*
 * Builds a promo banner for one of a fixed set of app packages that the player does not have
 * installed, choosing it by per-package display counters kept in SaveData. A static list is filled
 * from platform package-query callbacks. The constructor copies that list, asks pickBackground for
 * a candidate, drops any candidate whose banner image is missing, and saves the updated counters.
 * Clicking the banner opens that package's store page, and the close button removes the whole
 * group; with no usable candidate the group stays hidden.
 */
package game.board;

import app.ui.GameAssets;
import app.ui.UiFactory;
import levels.BoardHost;
import levels.SaveData;
import managers.ServiceLocator;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPicker extends Group {

    /**
     * Shared by every instance and filled only from query callbacks, so it holds just the packages
     * whose callback has already run.
     */
    private static final List<String> promotedPackages = new ArrayList<String>();

    public BackgroundPicker() {
        if (promotedPackages.size() == 0) {
            loadPackages();
        }

        // Works on a copy, so removing candidates that have no image leaves the shared list
        // intact.
        List<String> packages = new ArrayList<String>(promotedPackages);
        String packageName = pickBackground(packages);
        while (!UiFactory.assetExists("backgrounds/" + packageName + ".png")) {
            packages.remove(packageName);
            packageName = pickBackground(packages);
            if (packageName == null) {
                // pickBackground may already have bumped counters, so they are saved before this
                // early return too.
                SaveData.save();
                super.setVisible(false);
                return;
            }
        }
        SaveData.save();

        if (packageName != null) {
            ActionButton banner = new ActionButton(GameAssets.loadTexture("backgrounds/" + packageName + ".png"));
            final String finalPackage = packageName;
            banner.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    ServiceLocator.getInstance().getPlatform().openStore(finalPackage);
                }
            }));
            addActor(banner);

            ActionButton closeButton = new ActionButton(GameAssets.getLevel().findRegion("PRGame_close"));
            // Sits at the top-right corner, with half the button sticking out past the banner's
            // right edge.
            closeButton.setPosition(banner.getWidth() - closeButton.getWidth() / 2, banner.getHeight() - closeButton.getHeight());
            closeButton.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            }));
            addActor(closeButton);
            super.setSize(banner.getWidth(), banner.getHeight());
            super.setZIndex(16);
            super.setScale(0.8f);
        } else {
            super.setVisible(false);
            super.setTouchable(Touchable.disabled);
        }
    }

    private static void checkPackage(final String packageName) {
        ServiceLocator.getInstance().getPlatform().queryPackage(packageName, new BoardHost.Callback() {
            @Override
            public void onComplete() {
                // A package is listed only if SaveData does not mark it as installed when the
                // query completes.
                if (!SaveData.isInstalled(packageName)) {
                    BackgroundPicker.promotedPackages.add(packageName);
                }
            }
        });
    }

    public static void loadPackages() {
        checkPackage("com.example.appone");
        checkPackage("com.example.apptwo");
        checkPackage("com.example.appthree");
        checkPackage("com.example.appfour");
    }

    // Each entry is shown up to three times; once all are used up the counters reset.
    private String pickBackground(List<String> candidates) {
        // Example: counters A=3, B=1 give B, whose counter becomes 2. If every candidate is at 3
        // or installed, all counters reset to 0 and the first candidate is returned as is,
        // installed or not. An empty list returns null.
        String picked = null;
        for (String item : candidates) {
            if (SaveData.getInt("display_" + item) < 3 && !SaveData.isInstalled(item)) {
                SaveData.putInt("display_" + item, SaveData.getInt("display_" + item) + 1);
                picked = item;
                break;
            }
        }
        if (candidates.size() > 0 && picked == null) {
            for (String item : candidates) {
                SaveData.putInt("display_" + item, 0);
            }
            picked = candidates.get(0);
        }
        return picked;
    }

    public static List<String> getPackages() {
        if (promotedPackages.size() == 0) {
            loadPackages();
        }
        // Returns the shared list itself, not a copy.
        return promotedPackages;
    }
}
