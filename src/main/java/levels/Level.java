/*
 * Loads one level's settings from XML into public fields that game code reads directly. loadLevel
 * takes the XML from saved preferences or a bundled asset, then adjusts the move and star limits
 * for fallback files, hard mode and remote overrides. It then builds up to two Mission objects
 * with parseMission, which reads collect targets, goal counts (through parseClearGoals) and the
 * grid, and finally calls configureCollect for the swap hints of certain Collect-mode levels. mode
 * and levelNumber must be set before the missions are parsed, because configureCollect reads both.
 * After loading, currentMission, peekNextMission, hasNextMission and advanceMission walk the
 * missions list through missionIndex.
 */
package levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import levels.Items.CollectType;
import managers.Localization;
import app.ui.UiFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one loaded level; each loadLevel call replaces the level settings and the missions, path,
 * start and scroll lists, so one instance can be reused for successive levels.
 */
public class Level {
	
	/**
	 * The requested level number, set even when the XML came from the level 350 lower;
	 * configureCollect matches on it.
	 */
	public int levelNumber;
	/**
	 * Read from the Time element, with no hard-mode or fallback scaling.
	 */
	public int timeLimit;
	
	/**
	 * Set from the world argument through GameMode.fromIndex, so it is null for world indexes
	 * outside 0 to 3.
	 */
	public GameMode mode;
	/**
	 * Read as a plain integer from the Type element.
	 */
	public int levelType;
	/**
	 * Move element value, possibly cut to 85% for a fallback file and to 87% in hard mode, or
	 * replaced outright by a positive remote value; see loadLevel.
	 */
	public int moveLimit;
	/**
	 * Star1 to Star3 thresholds, each cut to 87% (rounded) in hard mode.
	 */
	public int star1Score;
	public int star2Score;
	public int star3Score;
	/** Toxic blockers, skeletons and stretch cells on the board, kept by Board. */
	public int toxicCount, skeletonCount, stretchCount;
	/** The pieces the current mission collects, with counts and targets (the mission's lists). */
	public ArrayList<Tile.CellKind> jewelKinds;
	public ArrayList<Integer> jewelCounts, jewelTargets;
	
	/**
	 * At most two missions, built by loadLevel from the first two Mission elements.
	 */
	public List<Mission> missions;
	/**
	 * Parsed by name with ComboMission.valueOf, so Collect is the only text the XML may hold here.
	 */
	public ComboMission comboMission;
	/**
	 * Index into missions of the mission in play; loadLevel resets it to 0 and advanceMission
	 * moves it forward.
	 */
	public int missionIndex;
	
	/**
	 * One list of cells per ';'-separated path string, in file order.
	 */
	public ArrayList<ArrayList<Cell>> pathCells;
	/**
	 * One flag per ';'-separated Start entry, true only for the exact text 1.
	 */
	public ArrayList<Boolean> startFlags;
	/**
	 * Rebuilt by parseScroll on each load from the Scroll element.
	 */
	public ArrayList<Cell> scrollCells;
	
	/**
	 * The integer index used by loadLevel's world argument differs from declaration order
	 * (HardMode is 1, Collect 2, Adventure 3), so convert with toIndex and fromIndex rather than
	 * ordinal().
	 */
	public static enum GameMode {
		Story, Adventure, HardMode, Collect;
		
		/**
		 * Inverse of fromIndex; Story takes the default branch and maps to 0.
		 */
		public static int toIndex(GameMode mode) {
			switch (mode) {
			case HardMode:
				return 1;
			case Collect:
				return 2;
			case Adventure:
				return 3;
			default:
				return 0;
			}
		}
		
		/**
		 * Returns null for any index other than 0 to 3, e.g. fromIndex(4) is null, and loadLevel
		 * stores that into mode as it is.
		 */
		public static GameMode fromIndex(int index) {
			switch (index) {
			case 0:
				return Story;
			case 1:
				return HardMode;
			case 2:
				return Collect;
			case 3:
				return Adventure;
			default:
				return null;
			}
		}
	}
	
	/**
	 * Only value, so a ComboMission element with other text makes valueOf throw and stops the
	 * load.
	 */
	public static enum ComboMission {
		Collect
	}
	/**
	 * Only value; MissionType.valueOf throws for any other text, so every mission that parses is
	 * Collect and gets its goals read by parseClearGoals.
	 */
	public static enum MissionType {
		Collect
	}
	
	/**
	 * Non-static inner class, so missions are created through a Level instance as parseMission
	 * does; parseMission and configureCollect fill in its public fields.
	 */
	public class Mission {
		public MissionType missionType;
		/**
		 * The Copy fields keep the values read for CollectPower, CollectPower2 and FindKey, while
		 * collectStart, findStart and collectFlag start at 0.
		 */
		public int collectPower, collectPowerCopy, collectStart, collectPower2,
				collectPower2Copy, findStart, findKey, findKeyCopy, collectFlag;
		/**
		 * Index into cellGroups, helpPositions and helpTexts; configureCollect sets it to 0.
		 */
		public int stepIndex;
		/**
		 * Kept aligned with collectTargets and collectCounts: parseMission removes each type whose
		 * target is not positive.
		 */
		public ArrayList<CollectType> collectTypes;
		public ArrayList<Integer> collectCounts;
		/**
		 * True once any CollectTarget entry is positive; stays false when all are zero or negative
		 * or the element has no text.
		 */
		public boolean hasTargets;
		public ArrayList<Integer> collectTargets;
		public int clearChain;
		/**
		 * Read from Col and Row; they size gridCells, although the row arrays parseMission stores
		 * are as long as each row's text, not columns.
		 */
		public int columns, rows;
		
		// each goal read from the level file is paired with a progress counter
		public int superChain, superChainDone, clearChainDone, clearIce,
				clearIceDone, clearCellType, cellTypeDone, clearBlocker,
				clearBlockerDone, extraGoal, extraGoalDone, bonusGoal,
				bonusGoalDone, clearBlockerSpecial, stretch, stretchDone,
				clearBox, clearBoxDone, clearBigLocker, clearBigLockerDone,
				findGold, findGoldDone, pharaoh, pharaohDone, clearTorch,
				clearTorchDone, clearFlip, clearFlipDone, skeleton,
				skeletonDone, pyramid, pyramidDone, clearSpider,
				clearSpiderDone, collectCoin, collectCoinDone, bigPyramid,
				bigPyramidDone, colorLocker, colorLockerDone, collectBug,
				collectBugDone, collectRock, collectRockDone, collectSLocker,
				collectSLockerDone, bigSLocker, bigSLockerDone, collectFish,
				collectFishDone;
		
		/**
		 * All false unless configureCollect sets them; hasTimer is set only for levels 6 (false),
		 * 9, 10 and 340 (true).
		 */
		public boolean hasCollect, hasTimer, completed;
		/** Only the first cell of a help step pulses; no swap is allowed while swapLocked. */
		public boolean highlightFirst, swapLocked;
		/**
		 * Null unless configureCollect handles the level; each entry is the list of cells for one
		 * help step.
		 */
		public CellListGroup cellGroups;
		/**
		 * Same length and order as cellGroups; Cell is reused here to hold a number pair, 77 first
		 * in every level and a second value that varies per step.
		 */
		public ArrayList<Cell> helpPositions;
		/**
		 * Localized texts fetched through Localization while parsing, one per help step.
		 */
		public ArrayList<String> helpTexts;
		
		/**
		 * gridCells[r] holds the comma-split text of element Row<r>, one string per column; an
		 * absent row becomes nine 0000000 strings.
		 */
		public String[][] gridCells;
		
	}
	
	/**
	 * Throws IndexOutOfBoundsException when missionIndex is past the end, e.g. after
	 * advanceMission on the last mission, and NullPointerException before any level is loaded.
	 */
	public Mission currentMission() {
		return missions.get(missionIndex);
	}
	
	/**
	 * Like currentMission for the following index, but returns null instead of throwing on the
	 * last mission; with two missions and missionIndex 0 it returns missions.get(1).
	 */
	public Mission peekNextMission() {
		if (missionIndex + 1 < missions.size()) {
			return missions.get(missionIndex + 1);
		} else {
			return null;
		}
	}
	
	/**
	 * Check this before advanceMission, which does not guard the index.
	 */
	public boolean hasNextMission() {
		return missionIndex + 1 < missions.size();
	}
	
	/**
	 * Fills in only the goal counts whose element exists with text; each absent goal keeps the
	 * zero parseMission stored before this call. Non-numeric text makes Integer.parseInt throw
	 * NumberFormatException, which reaches loadLevel's catch and stops the load.
	 */
	private void parseClearGoals(Mission mission, XmlReader.Element xml) {
		// Every mission that parsed has this type, since MissionType has no other value, so the
		// branch is always taken.
		if (mission.missionType == MissionType.Collect) {
			// Element names map to fields by hand; adding a goal means adding a field pair in
			// Mission, a reset in parseMission and a block here.
			XmlReader.Element node = xml.getChildByName("ClearChain");
			if (node != null && node.getText() != null)
				mission.clearChain = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("ClearIce");
			if (node != null && node.getText() != null)
				mission.clearIce = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("CellType");
			if (node != null && node.getText() != null)
				mission.clearCellType = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("ClearBlocker");
			if (node != null && node.getText() != null)
				mission.clearBlocker = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("ClearBox");
			if (node != null && node.getText() != null)
				mission.clearBox = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("ClearBlockerSpecial");
			if (node != null && node.getText() != null)
				mission.clearBlockerSpecial = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("SuperChain");
			if (node != null && node.getText() != null)
				mission.superChain = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("Stretch");
			if (node != null && node.getText() != null)
				mission.stretch = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("ClearBigLocker");
			if (node != null && node.getText() != null)
				mission.clearBigLocker = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("ClearTorch");
			if (node != null && node.getText() != null)
				mission.clearTorch = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("ClearFlip");
			if (node != null && node.getText() != null)
				mission.clearFlip = Integer.parseInt(node.getText());
			
			
			node = xml.getChildByName("FindGold");
			if (node != null && node.getText() != null)
				mission.findGold = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("Pharaoh");
			if (node != null && node.getText() != null)
				mission.pharaoh = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("Pyramid");
			if (node != null && node.getText() != null)
				mission.pyramid = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("Skeleton");
			if (node != null && node.getText() != null)
				mission.skeleton = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("ClearSpider");
			if (node != null && node.getText() != null)
				mission.clearSpider = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("CollectCoin");
			if (node != null && node.getText() != null)
				mission.collectCoin = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("BigPyramid");
			if (node != null && node.getText() != null)
				mission.bigPyramid = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("ColorLocker");
			if (node != null && node.getText() != null)
				mission.colorLocker = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("CollectBug");
			if (node != null && node.getText() != null)
				mission.collectBug = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("CollectRock");
			if (node != null && node.getText() != null)
				mission.collectRock = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("CollectSLocker");
			if (node != null && node.getText() != null)
				mission.collectSLocker = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("BigSLocker");
			if (node != null && node.getText() != null)
				mission.bigSLocker = Integer.parseInt(node.getText());
			
			node = xml.getChildByName("CollectFish");
			if (node != null && node.getText() != null)
				mission.collectFish = Integer.parseInt(node.getText());
		}
	}
	
	/**
	 * Builds one Mission from a Mission element. MissionType, CollectPower, CollectPower2,
	 * FindKey, CollectType, CollectTarget, Col and Row must exist, as getChildByName's result is
	 * used without a null check; an absent one throws and stops loadLevel. The steps run in a
	 * fixed order: collect lists, zeroed goals, parseClearGoals, grid, then configureCollect.
	 */
	private Mission parseMission(XmlReader.Element xml) {
		Mission mission = new Mission();
		
		mission.missionType = MissionType.valueOf(xml.getChildByName("MissionType")
				.getText());
		mission.collectPower = Integer.parseInt(xml.getChildByName("CollectPower")
				.getText());
		mission.collectPowerCopy = mission.collectPower;
		mission.collectStart = 0;
		mission.collectPower2 = Integer.parseInt(xml.getChildByName("CollectPower2")
				.getText());
		mission.collectPower2Copy = mission.collectPower2;
		mission.findStart = 0;
		mission.findKey = Integer.parseInt(xml.getChildByName("FindKey").getText());
		mission.findKeyCopy = mission.findKey;
		mission.collectFlag = 0;
		// Comma-separated CollectType names, each passed to CollectType.valueOf; empty pieces, as
		// from doubled commas, are skipped.
		String line = xml.getChildByName("CollectType").getText();
		mission.collectTypes = new ArrayList<CollectType>();
		if (line != "" && line != null) {
			String[] arrLine = line.split(",");
			for (String s : arrLine) {
				if (!s.isEmpty()) {
					mission.collectTypes.add(CollectType.valueOf(s));
				}
			}
		}
		// Targets are read in the same order as collectTypes and matched to them by position.
		line = xml.getChildByName("CollectTarget").getText();
		mission.collectCounts = new ArrayList<Integer>();
		mission.collectTargets = new ArrayList<Integer>();
		if (line != "" && line != null) {
			String[] arrLine = line.split(",");
			for (String s : arrLine) {
				if (!s.isEmpty()) {
					int n = Integer.parseInt(s);
					// Trace for types A, B, C with targets 5,0,3: 5 is kept (counts size 1); 0
					// removes types index 1, which is B; 3 is kept. Result: types [A, C], targets
					// [5, 3], counts [0, 0]. The removal index equals the number of targets kept
					// so far, which is where the current type now sits in the pruned list.
					if (n > 0) {
						mission.hasTargets = true;
						// If CollectTarget lists more entries than CollectType, a non-positive
						// entry past the end makes remove throw IndexOutOfBoundsException, while
						// extra positive entries leave targets longer than types.
						mission.collectTargets.add(n);
						mission.collectCounts.add(0);
					} else {
						// drop the collect type whose target is not positive
						mission.collectTypes.remove(mission.collectCounts
								.size());
					}
				}
			}
		}
		// Resets every goal and progress counter; this must stay before parseClearGoals, which
		// only overwrites the goals present in the XML.
		mission.clearChain = mission.clearCellType = mission.clearBlocker = mission.clearIce = 0;
		mission.superChain = mission.bonusGoal = 0;
		mission.superChainDone = mission.clearChainDone = mission.cellTypeDone = mission.bonusGoalDone = mission.clearBlockerDone = mission.clearIceDone = 0;
		mission.clearBlockerSpecial = mission.stretch = mission.stretchDone = 0;
		mission.clearBox = mission.clearBoxDone = mission.clearBigLocker = mission.clearBigLockerDone = 0;
		mission.findGold = mission.findGoldDone = mission.pharaoh = mission.pharaohDone = 0;
		mission.clearTorch = mission.clearTorchDone = mission.clearFlip = mission.clearFlipDone = 0;
		mission.skeleton = mission.skeletonDone = mission.pyramid = mission.pyramidDone = 0;
		mission.clearSpider = mission.clearSpiderDone = mission.collectCoin = mission.collectCoinDone = 0;
		mission.bigPyramid = mission.bigPyramidDone = mission.colorLocker = mission.colorLockerDone = 0;
		mission.collectBug = mission.collectBugDone = mission.collectRock = mission.collectRockDone = 0;
		mission.collectSLocker = mission.collectSLockerDone = mission.bigSLocker = mission.bigSLockerDone = 0;
		mission.collectFish = mission.collectFishDone = 0;
		// Row is the row count, while Row0, Row1 and so on hold the row texts read below.
		mission.columns = Integer.parseInt(xml.getChildByName("Col").getText());
		mission.rows = Integer.parseInt(xml.getChildByName("Row").getText());
		parseClearGoals(mission, xml);
		
		// Only the outer length, rows, drives the loop below; the inner arrays allocated for
		// columns are replaced row by row.
		mission.gridCells= new String[mission.rows][mission.columns];
		for (int r = 0; r < mission.gridCells.length; r++) {
			// Rows are looked up by name, e.g. r = 2 reads element Row2.
			XmlReader.Element rowNode = xml.getChildByName("Row" + r);
			if (rowNode != null) {
				String rowText = rowNode.getText();
				// rows with 8 columns are padded to 9
				if(rowText.split(",",-1).length==8){
					rowText+=",0000000";
				}
				mission.gridCells[r] = rowText.split(",",-1);
			} else {
				// An absent row element becomes nine 0000000 strings, whatever columns says.
				mission.gridCells[r] = "0000000,0000000,0000000,0000000,0000000,0000000,0000000,0000000,0000000".split(",",-1);
			}
			
		}
		// Runs last, after grid and goals are set; it reads the Level's mode and levelNumber,
		// which loadLevel assigns before calling parseMission.
		configureCollect(mission);
		return mission;
	}
	
	/**
	 * Moves to the next mission and returns it; past the last mission it throws
	 * IndexOutOfBoundsException after already having incremented missionIndex.
	 */
	public Mission advanceMission() {
		missionIndex++;
		return currentMission();
	}
	
	/**
	 * Starts at 0; no method of this class changes it, loadLevel included.
	 */
	public int movesUsed=0;
	/**
	 * Loads the given level of the given world into this object. All work sits in one try block:
	 * any exception, such as an absent element or a bad number, is printed and the method returns
	 * with the fields set so far, so a partly loaded level can remain.
	 */
	public void loadLevel(int level, int world) {
		try {
			mode = GameMode.fromIndex(world);
			// Reset here and again just before the missions are built.
			missionIndex = 0;

			XmlReader reader = new XmlReader();

			// Key shared by the preference store and the asset name, e.g. world 2, level 5 gives
			// 2_Level5 and asset levels/2_Level5.xml.
			String key = world + "_Level" + level;

			String sXml = "";
			// Saved XML in the preferences named by key is used only when its stored version is at
			// least the registered level file version; otherwise sXml stays empty and the asset is
			// read.
			int savedVersion = SaveData.getInt(key + "_version");
			int regVersion = SaveData.getInt("level_file_version");
			if (savedVersion >= regVersion)
				sXml = Gdx.app.getPreferences(key).getString(key, "");
			// Stays true for XML from preferences and for an existing asset.
			boolean isOwnFile = true;
			if (sXml.equals("")) {
				String fileName = "levels/" + key + ".xml";
				// Only this branch clears isOwnFile, which later cuts moveLimit to 85%. The
				// existence of the file 350 levels earlier is not checked.
				if (!UiFactory.assetExistsXml(fileName)) {
					// a missing level falls back to the one 350 levels earlier
					isOwnFile = false;
					// e.g. level 400 with no asset of its own reads levels/<world>_Level50.xml,
					// while levelNumber still becomes 400.
					key=world + "_Level" + (level-350);
					fileName = "levels/" + key + ".xml";
				} else {
					isOwnFile = true;
				}
				// Reads either the level's own asset or the fallback one chosen above.
				sXml=UiFactory.readAssetText(fileName);
			}
			
			XmlReader.Element xml = reader.parse(sXml);

			xml.getChildByName("Level");
			// Set before any mission is parsed, because configureCollect branches on it.
			levelNumber = level;
			comboMission = ComboMission.valueOf(xml.getChildByName("ComboMission")
					.getText());
			timeLimit = Integer.parseInt(xml.getChildByName("Time").getText());
			moveLimit = Integer.parseInt(xml.getChildByName("Move").getText());
			// Worked numbers: Move 40 from a fallback file becomes round(34.0) = 34, and in hard
			// mode that becomes round(29.58) = 30. The two cuts apply one after the other and each
			// rounds.
			if (!isOwnFile) {
				moveLimit =Math.round(moveLimit*0.85f);	
			}
			
			if(SaveData.isHardMode()){
				moveLimit=Math.round(moveLimit*0.87f);
				
			}
			
			// A positive remote move count replaces the value left after both cuts, but only when
			// the is_use_remote_move flag is set; zero or a negative count keeps the computed
			// limit.
			int remoteMoves = SaveData.getRemoteMove(world,level);
			if(remoteMoves>0 && SaveData.getBoolean("is_use_remote_move")){
				moveLimit=remoteMoves;
			}
			
			levelType = Integer.parseInt(xml.getChildByName("Type").getText());
			star1Score = Integer.parseInt(xml.getChildByName("Star1").getText());
			star2Score = Integer.parseInt(xml.getChildByName("Star2").getText());
			star3Score = Integer.parseInt(xml.getChildByName("Star3").getText());
			
			// e.g. Star1 1000 becomes 870 in hard mode; hard mode here comes from SaveData, not
			// from mode.
			if(SaveData.isHardMode()){	
				star1Score=Math.round(star1Score*0.87f);
				star2Score=Math.round(star2Score*0.87f);
				star3Score=Math.round(star3Score*0.87f);
			}
			
			missionIndex = 0;
			// A fresh list on each load; only the first two Mission elements are parsed and any
			// further ones are ignored. With no Mission element, first() throws and the load stops
			// here.
			missions = new ArrayList<Mission>();
			Array<XmlReader.Element> missionNodes = xml.getChildrenByName("Mission");
			missions.add(parseMission(missionNodes.first()));
			if (missionNodes.size > 1) {
				missions.add(parseMission(missionNodes.get(1)));
			}		
			// Both lists must exist before parsePathsAndStart, which appends to them rather than
			// creating them.
			pathCells = new ArrayList<ArrayList<Cell>>();
			startFlags = new ArrayList<Boolean>();
			parsePathsAndStart(xml.getChildByName("Path").getText(), xml.getChildByName("Start")
					.getText());
			// Path, Start and Scroll elements must exist, since getText is called on them
			// directly.
			parseScroll(xml.getChildByName("Scroll").getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each ';'-separated entry is two comma-separated numbers, e.g. 3,4;5,6 yields Cell(3,4) and
	 * Cell(5,6); empty entries are skipped and an entry without a comma throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void parseScroll(String sCells) {
		scrollCells = new ArrayList<Cell>();
		if (sCells != "" && sCells != null) {
			String[] entries = sCells.split(";");
			for (String entry : entries) {
				if (!entry.isEmpty()) {
					String[] coords = entry.split(",");
					scrollCells.add(new Cell((Integer.parseInt(coords[0])), (Integer.parseInt(coords[1]))));
				}
			}
		}
	}
	
	/**
	 * Paths use ';' between paths, ',' between cells and '_' inside a cell, e.g. 0_1,0_2;3_4
	 * yields two paths [(0,1),(0,2)] and [(3,4)]. Start entries use ';' and become true only for
	 * the text 1, e.g. 1;0;1 gives true, false, true. The two lists are filled independently, so
	 * their lengths can differ.
	 */
	private void parsePathsAndStart(String sPaths, String sStarts) {
		if (sPaths != "" && sPaths != null) {
			String[] pathArr = sPaths.split(";");
			for (String pString : pathArr) {
				if (!pString.isEmpty()) {
					String[] cellArr = pString.split(",");
					ArrayList<Cell> cells = new ArrayList<Cell>(cellArr.length);
					// The list is added before it is filled, so a path string with no usable cells
					// still adds an empty path.
					pathCells.add(cells);
					for (String cell : cellArr) {
						if (!cell.isEmpty()) {
							String[] coords = cell.split("_");
							cells.add(new Cell(Integer.parseInt(coords[0]),
									Integer.parseInt(coords[1])));
						}
					}
				}
			}
		}
		if (sStarts != "" && sStarts != null) {
			String[] starts = sStarts.split(";");
			for (String s : starts) {
				if (!s.isEmpty()) {
					if (s.equals("1")) {
						startFlags.add(true);
					} else {
						startFlags.add(false);
					}
				}
			}
		}
	}
	
	// sets up the swap hints of particular Collect mode levels
	private void configureCollect(Mission mission) {
		// This runs only in Collect mode, which loadLevel sets from world index 2, and only for
		// the level numbers listed. Any other level leaves hasCollect false and cellGroups,
		// helpPositions and helpTexts null. Within a configured level, the i-th CellList pairs with
		// the i-th helpPositions entry and the i-th help text, so all three lists must grow
		// together. stepIndex starts at the first group.
		if (mode == GameMode.Collect) {
			// Both missions of a two-mission level run through here, so each gets its own copy of
			// the same hints. Each branch follows one pattern: set hasCollect, reset stepIndex,
			// create the three lists, then add each CellList with its help position and text; cell
			// order within a list is kept as written.
			if (levelNumber == 1) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 3));
					list.add(new Cell(3, 3));
					list.add(new Cell(2, 4));
					list.add(new Cell(2, 5));
					list.add(new Cell(3, 6));
					mission.cellGroups.add(list);
					// The first help value is 77 in every branch; only the second number changes
					// from level to level.
					mission.helpPositions.add(new Cell(77,460));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_10"));
			} else if (levelNumber == 2) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(3, 7));
					list.add(new Cell(3, 6));
					list.add(new Cell(4, 7));
					list.add(new Cell(2, 7));
					list.add(new Cell(1, 7));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,250));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_14"));
			}else if (levelNumber == 3) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 1));
					list.add(new Cell(1, 1));
					list.add(new Cell(2, 2));
					list.add(new Cell(2, 3));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,180));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_28"));
			}else if (levelNumber == 4) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(1, 1));
					list.add(new Cell(2, 1));
					list.add(new Cell(3, 1));
					list.add(new Cell(4, 1));
					list.add(new Cell(2, 2));
					list.add(new Cell(2, 3));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,150));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_15"));
			}else if (levelNumber == 5) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 2));
					list.add(new Cell(1, 2));
					list.add(new Cell(2, 3));
					list.add(new Cell(2, 4));
					list.add(new Cell(3, 4));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,150));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_31"));
			}else if (levelNumber == 6) {
				// Level 6 sets hasTimer to false explicitly, the same as its default, and adds a
				// second help step.
				mission.hasCollect = true;
				mission.hasTimer = false;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 2));
					list.add(new Cell(2, 3));
					list.add(new Cell(1, 1));
					list.add(new Cell(2, 1));
					list.add(new Cell(1, 2));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,150));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_30"));
					// A second group makes this a two-step hint; stepIndex 0 selects the first.
					list = new CellList();
					list.add(new Cell(7, 4));
					list.add(new Cell(8, 4));
					list.add(new Cell(8, 5));
					list.add(new Cell(8, 6));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,10));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_35"));
			} else if (levelNumber == 7) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(3, 1));
					list.add(new Cell(3, 2));
					list.add(new Cell(1, 1));
					list.add(new Cell(2, 1));
					list.add(new Cell(5, 1));
					list.add(new Cell(4, 1));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,200));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_16"));
			} else if (levelNumber == 8) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 6));
					list.add(new Cell(3, 6));
					list.add(new Cell(2, 5));
					list.add(new Cell(2, 4));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,370));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_13"));
			} else if (levelNumber == 9) {
				mission.hasCollect = true;
				// Levels 9, 10 and 340 are the only ones that set hasTimer to true.
				mission.hasTimer = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(3, 2));
					list.add(new Cell(4, 2));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,250));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_17"));
			} else if (levelNumber == 10) {
				mission.hasCollect = true;
				mission.hasTimer = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(1, 2));
					list.add(new Cell(2, 2));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,150));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_18"));
			} else if (levelNumber == 11) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 5));
					list.add(new Cell(2, 4));
					list.add(new Cell(0, 5));
					list.add(new Cell(1, 5));
					list.add(new Cell(0, 6));
					list.add(new Cell(2, 6));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,350));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_29"));
			} else if (levelNumber == 14) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(1, 5));
					list.add(new Cell(2, 5));
					list.add(new Cell(1, 6));
					list.add(new Cell(1, 7));
					list.add(new Cell(2, 7));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,330));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_2"));
			}else if (levelNumber == 17) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(3, 2));
					list.add(new Cell(4, 2));
					list.add(new Cell(3, 3));
					list.add(new Cell(3, 5));
					list.add(new Cell(3, 4));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,50));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_5"));
			}else if (levelNumber == 20) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 1));
					list.add(new Cell(3, 1));
					list.add(new Cell(2, 2));
					list.add(new Cell(2, 3));
					list.add(new Cell(1, 3));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,120));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_6"));
			}else if (levelNumber == 23) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(4, 6));
					list.add(new Cell(4, 7));
					list.add(new Cell(3, 6));
					list.add(new Cell(2, 6));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,250));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_32"));
			}else if (levelNumber == 32) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(1, 2));
					list.add(new Cell(2, 2));
					list.add(new Cell(1, 3));
					list.add(new Cell(1, 4));
					list.add(new Cell(0, 3));
					list.add(new Cell(0, 4));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,50));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_21"));
			}else if (levelNumber == 38) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 1));
					list.add(new Cell(3, 1));
					list.add(new Cell(2, 2));
					list.add(new Cell(2, 3));
					list.add(new Cell(3, 4));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77, 100));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_34"));
			}else if (levelNumber == 51) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(4, 1));
					list.add(new Cell(5, 1));
					list.add(new Cell(4, 2));
					list.add(new Cell(4, 3));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,200));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_23"));
			}else if (levelNumber == 52) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(7, 4));
					list.add(new Cell(7, 5));
					list.add(new Cell(6, 4));
					list.add(new Cell(5, 4));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,100));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_12"));
				
			}else if (levelNumber == 60) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 3));
					list.add(new Cell(2, 2));
					list.add(new Cell(1, 3));
					list.add(new Cell(0, 3));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,100));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_7"));
					
			}else if (levelNumber == 74) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 1));
					list.add(new Cell(2, 2));
					list.add(new Cell(3, 1));
					list.add(new Cell(4, 1));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,250));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_4"));
			}else if (levelNumber == 92) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(0, 2));
					list.add(new Cell(1, 2));
					list.add(new Cell(0, 1));
					list.add(new Cell(0, 3));
					list.add(new Cell(1, 4));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,30));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_22"));
			}else if (levelNumber == 110) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(3, 4));
					list.add(new Cell(4, 4));
					list.add(new Cell(3, 5));
					list.add(new Cell(3, 6));
					list.add(new Cell(4, 6));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,370));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_33"));
			}else if (levelNumber == 139) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 2));
					list.add(new Cell(3, 2));
					list.add(new Cell(2, 3));
					list.add(new Cell(2, 4));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,150));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_3"));
			}else if (levelNumber == 173) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(0, 6));
					list.add(new Cell(1, 6));
					list.add(new Cell(0, 5));
					list.add(new Cell(0, 4));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,400));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_8"));
			}else if (levelNumber == 214) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(6, 5));
					list.add(new Cell(6, 6));
					list.add(new Cell(5, 5));
					list.add(new Cell(4, 5));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,330));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_9"));
			}else if (levelNumber == 270) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(0, 3));
					list.add(new Cell(1, 3));
					list.add(new Cell(1, 5));
					list.add(new Cell(1, 4));
					list.add(new Cell(1, 2));
					mission.cellGroups.add(list);
					// The second value is negative here, -20 for both steps.
					mission.helpPositions.add(new Cell(77,-20));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_19"));
					// The second step holds the cells with second coordinate 5 from 0 to 8 except
					// (1,5), which the first list holds.
					list = new CellList();
					list.add(new Cell(0, 5));
					list.add(new Cell(2, 5));
					list.add(new Cell(3, 5));
					list.add(new Cell(4, 5));
					list.add(new Cell(5, 5));
					list.add(new Cell(6, 5));
					list.add(new Cell(7, 5));
					list.add(new Cell(8, 5));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,-20));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_20"));
			}else if (levelNumber == 302) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(1, 1));
					list.add(new Cell(2, 1));
					list.add(new Cell(1, 2));
					list.add(new Cell(1, 3));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,100));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_37"));
			}else if (levelNumber == 340) {
				mission.hasCollect = true;
				mission.hasTimer = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					// Level 340's two steps use identical lists of all nine cells with second
					// coordinate 5 and differ only in their help text.
					CellList list = new CellList();
					list.add(new Cell(0, 5));
					list.add(new Cell(1, 5));
					list.add(new Cell(2, 5));
					list.add(new Cell(3, 5));
					list.add(new Cell(4, 5));
					list.add(new Cell(5, 5));
					list.add(new Cell(6, 5));
					list.add(new Cell(7, 5));
					list.add(new Cell(8, 5));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,330));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_24"));
					list = new CellList();
					list.add(new Cell(0, 5));
					list.add(new Cell(1, 5));
					list.add(new Cell(2, 5));
					list.add(new Cell(3, 5));
					list.add(new Cell(4, 5));
					list.add(new Cell(5, 5));
					list.add(new Cell(6, 5));
					list.add(new Cell(7, 5));
					list.add(new Cell(8, 5));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,330));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_25"));
			}else if (levelNumber == 400) {
				// Levels 400, 500, 600 and 701 lie past 350, so when their asset is absent
				// loadLevel reads the file 350 levels lower, yet these hints still match the
				// requested number.
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(2, 7));
					list.add(new Cell(2, 6));
					list.add(new Cell(3, 7));
					list.add(new Cell(4, 7));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,300));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_27"));
			}else if (levelNumber == 500) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(1, 1));
					list.add(new Cell(2, 1));
					list.add(new Cell(2, 0));
					list.add(new Cell(2, 2));
					list.add(new Cell(3, 2));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,200));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_26"));
			}else if (levelNumber == 600) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(7, 3));
					list.add(new Cell(7, 4));
					list.add(new Cell(6, 3));
					list.add(new Cell(8, 3));
					list.add(new Cell(2, 4));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,150));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_38"));
			}else if (levelNumber == 701) {
				mission.hasCollect = true;
				mission.stepIndex = 0;
				mission.cellGroups = new CellListGroup();
				mission.helpPositions = new ArrayList<Cell>();
				mission.helpTexts = new ArrayList<String>();
					CellList list = new CellList();
					list.add(new Cell(0, 3));
					list.add(new Cell(1, 3));
					list.add(new Cell(0, 4));
					list.add(new Cell(0, 5));
					list.add(new Cell(0, 7));
					mission.cellGroups.add(list);
					mission.helpPositions.add(new Cell(77,470));
					mission.helpTexts.add(Localization.getInstance().getString("help_swap_36"));
			}
		}
	}
}
