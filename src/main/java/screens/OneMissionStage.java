/*
 * Game screen for one level: buildContent loads the level SaveData records as current for the
 * current chapter, which LevelSelectStage writes before switching here, and onShow starts play
 * after the parent's show.
 */
package screens;

import levels.Level;
import levels.SaveData;

import managers.ServiceLocator;

public class OneMissionStage extends GameState {
   public OneMissionStage() {
      ServiceLocator.getInstance().getPlatform().logEvent("visit_page", "page", "OneMissionStage");
   }

   @Override
   protected void buildContent() {
      int chapter = SaveData.getCurrentChapter();
      int levelNumber = SaveData.getCurrentLevel(chapter);
      this.level = new Level();
      this.level.loadLevel(levelNumber, chapter);
   }

   @Override
   public void onShow() {
      super.onShow();
      this.startGame();
   }
}
