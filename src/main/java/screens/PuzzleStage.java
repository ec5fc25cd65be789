package screens;

/**
 * The hard map (LEVEL_HARD): the chapter's level map, shown while SaveData.isHardMode() is set, so
 * each level it starts loads with fewer moves and lower star marks.
 */
public class PuzzleStage extends LevelSelectStage {
}
