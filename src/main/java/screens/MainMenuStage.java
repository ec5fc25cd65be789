package screens;

import game.board.LuckySpinScreen;
import game.board.TextureActor;
import game.board.TiledBackground;

import e2.n_2;

import managers.ScreenManager;
import managers.SoundManager;

import app.ui.GameAssets;

import x2.b_2;

public class MainMenuStage extends BaseStage {
   private void buildBackground() {
      n_2 background = GameAssets.getHomeBackground();
      b_2 backgroundActor = new TiledBackground(background, background.c(), this.d0());
      // Centres the 800-wide background art. For example, a 480-wide stage gives x = -160.
      backgroundActor.n0(-(800.0F - this.g0()) / 2.0F, 0.0F);
      this.P(backgroundActor);
      b_2 topActor = new TextureActor(GameAssets.getHomeBackgroundTop());
      // The top art is pinned at 870, unless that leaves a gap above it; then it is aligned to the
      // stage top.
      float topY = topActor.y() + 870.0F < this.d0() ? this.d0() - topActor.y() : 870.0F;
      topActor.n0(-(800.0F - this.g0()) / 2.0F, topY);
      this.P(topActor);
   }

   @Override
   public void onShow() {
      super.onShow();
      SoundManager.getInstance().playMusic(SoundManager.Music.Menu, true);
      this.buildBackground();
      LuckySpinScreen spinScreen = new LuckySpinScreen();
      this.P(spinScreen);
      spinScreen.buildScreen();
   }

   @Override
   protected void onBackPressed() {
      // Back returns to level select, not to exit.
      ScreenManager.getInstance().setScreen(ScreenManager.ScreenType.LEVEL);
   }
}
