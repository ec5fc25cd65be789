/*
 * Shows the home background with a lucky-spin panel on top; back leads to the level-selection
 * screen. The tiled background and the top image are shifted left by half of (800 - stage width),
 * which centres an 800-wide design; a 720-wide stage gives a shift of -40.
 */
package screens;

import game.board.LuckySpinScreen;
import game.board.TextureActor;
import game.board.TiledBackground;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import managers.ServiceLocator;
import managers.SoundManager;

import app.ui.GameAssets;

public class MainMenuStage extends BaseStage {
   private void buildBackground() {
      TextureRegion background = GameAssets.getHomeBackground();
      Actor backgroundActor = new TiledBackground(background, background.getRegionWidth(), this.getHeight());
      backgroundActor.setPosition(-(800.0F - this.getWidth()) / 2.0F, 0.0F);
      this.addActor(backgroundActor);
      Actor topActor = new TextureActor(GameAssets.getHomeBackgroundTop());
      // The top image is pinned to the stage's top edge when it fits above y 870; otherwise it
      // starts at 870 and extends past the top.
      float topY = topActor.getHeight() + 870.0F < this.getHeight() ? this.getHeight() - topActor.getHeight() : 870.0F;
      topActor.setPosition(-(800.0F - this.getWidth()) / 2.0F, topY);
      this.addActor(topActor);
   }

   @Override
   public void onShow() {
      super.onShow();
      SoundManager.getInstance().playMusic(SoundManager.Music.Menu, true);
      this.buildBackground();
      LuckySpinScreen spinScreen = new LuckySpinScreen();
      this.addActor(spinScreen);
      spinScreen.buildScreen();
   }

   @Override
   protected void onBackPressed() {
      ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LEVEL);
   }
}
