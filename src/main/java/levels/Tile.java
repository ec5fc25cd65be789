/*
 * Holds the state of one board cell and splits it into two halves: the piece with the layers over
 * it, which moves when pieces swap or fall, and the cell data such as the backplane and its group,
 * which never moves. The kind and extraKinds say what stands here, and the static helpers and
 * range checks depend on the declaration order of CellKind. swapWith exchanges the moving half
 * between two tiles, and clear empties the piece while leaving the cell half in place. The
 * remaining fields hold per-fall and per-pass state that Board sets while it resolves a move.
 */
package levels;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of the board: the piece or blocker it holds (the kind, plus extra kinds such as TorchOn
 * added on top), the layers over it (ice, chain, super chain, blocker hits) and the backplane
 * under it. Pieces move between tiles (falls, swaps, shuffles); a tile itself stays in its cell,
 * and so does its backplane.
 *
 * <p>In a level file each cell is a 7-character code, one character per field:
 * <pre>
 * 0 kind      0 piece of a random colour   1-6 piece Type1-Type6   A colour bomb (icon_special)
 *             H hole (pieces fall through)  - no cell   E empty cell (filled by the first fall)
 *             B blocker   X Box   K BigLocker   C ColorLocker   S SLocker   L BigSLocker
 *             T Skeleton  P Pyramid   Q BigPyramid   O Boat   I Fish12   J Fish33
 *             W Power   V Power2   U Bullet   G Golden   R Torch   Y LockerU   M FlipOn
 *             D Spider   Z ToxicBlockerSpecial
 * 1 number    a piece's special level (0 or 1 plain, 2-7); the hits of B, X, K, T, P, Q, L (its
 *             colours Type1..Type n) and of O, I, J (rocks or fish to collect, also their count);
 *             the colour that opens an S; the door state of M and D
 * 2 ice       layers 0-9
 * 3 chain     layers 0-9
 * 4 super chain layers 0-9
 * 5 backplane 0 None   X X2   S Stretch   K FindKey   R RockBackplane   O Soil
 * 6 extra     0 nothing; 1-9 the backplane's layers (K, R and O have 1 when no digit is given);
 *             c coin on the piece   h hatching egg   l locked piece;
 *             special kind: t Time   b Boom   x ThunderH   y ThunderV   s Special   p Power
 *             g Coin
 * </pre>
 * "0000000" is a plain cell with a piece of a random colour. A blocker covering several cells (K,
 * C, L, T, Q: 2 by 2; O: 2 by 1; I: 1 by 2; J: 3 by 3) is written on its bottom-left cell; the board
 * makes the other cells its Child parts. Neighbouring FindKey, RockBackplane or Soil cells form one
 * group, whose picture (the lock status) sits on its bottom-left cell.
 */
public class Tile {
	/**
	 * The order is relied on: isMatchable needs Type1 to Type6 first, kindOf indexes values() with
	 * n-1, and isMultiCell needs Fish12 and Fish33 to sit next to each other. Inserting or moving
	 * a constant changes all of these and getIndex.
	 */
	public enum CellKind {
		Type1, Type2, Type3, Type4, Type5, Type6, sqEmpty, Hole, icon_special, blocker, Box, BigLocker,
		ColorLocker, SLocker, BigSLocker, Child, Skeleton, Pyramid, PyramidOn, BigPyramid, Boat, Fish12,
		Fish33, Torch, TorchOn, LockerU, FlipOn, Spider, ToxicBlockerSpecial, Power, Power2, Bullet, Golden;

		/** The position in this list: the fish kinds are the range Fish12 ... Fish33. */
		public int getIndex() {
			return ordinal();
		}
	}

	/**
	 * The order here matters only for ordinal(); the kinds are compared by name everywhere else in
	 * this class.
	 */
	public enum BackplaneType {
		None, X2, RockBackplane, Stretch, FindKey, Soil
	}

	/** The key (FindKey group) or pharaoh (RockBackplane group) picture and the area it covers. */
	public enum LockStatus {
		None, Key2H, Key2V, Key4, Key6H, Key6V, Key9, Pharaoh1, Pharaoh4, Pharaoh6H, Pharaoh6V, Pharaoh8H, Pharaoh8V
	}

	public enum BoosterType {
		None, Hammer, Boom, ThunderH, ThunderV, Special, Nova
	}

	/** What a piece sets off when it is cleared, besides its special level. */
	public enum SpecialKind {
		None, Time, Boom, ThunderH, ThunderV, Special, Power, Coin
	}

	/**
	 * A new tile holds no piece.
	 */
	private CellKind kind = CellKind.sqEmpty;
	/**
	 * addKind keeps this free of duplicates, so hasKind is a plain membership test.
	 */
	private final List<CellKind> extraKinds = new ArrayList<CellKind>(2);

	// The piece: all of these move with it.
	/** 1 plain; 2 horizontal bolt, 3 vertical bolt, 4 or 5 bomb, 7 bug; 0 for what is no piece. */
	public int level;
	public SpecialKind specialKind = SpecialKind.None;
	public boolean hasCoin;
	/** An egg that hatches when matched instead of leaving; hatched once it did. */
	public boolean hatching, hatched;
	/** A hatched bug walking up its column; ready when it may take its next step. */
	public boolean blocked, ready;
	/** Frozen by a skeleton's ice. */
	public boolean frozen;
	/** Locked in place: not swapped, shuffled or made a special, and drawn by the cell's cover. */
	public boolean locked;

	// Layers over the piece, and blockers.
	public int ice, chain, superChain;
	/** Hits a blocker still takes. */
	public int hits;
	/** Kinds still locking a ColorLocker or BigSLocker (five for a ColorLocker). */
	public List<CellKind> blockerColors;
	/** The kind that opens an SLocker; lockerIndex picks its picture. */
	public CellKind lockKind;
	public int lockerIndex;
	/** Main cell of the multi-cell blocker a Child part belongs to. */
	public Cell parentCell;
	/** Rocks or fish still to collect (Boat, fish). */
	public int count;
	/** Door phase: FlipOn 0/1, 2/3, 5 mummy gone; Spider 2, 1, 0 (open). */
	public int state;
	/** 1 for a plain piece, plus one for each layer over it. */
	public int layers;
	/** Holds a piece that falls and swaps. */
	public boolean hasItem;

	// The cell: these stay when pieces move.
	public BackplaneType backplane = BackplaneType.None;
	/**
	 * The backplane's layers, field 6 of the level code; for K, R and O it is 1 when no digit is
	 * given.
	 */
	public int backplaneCount;
	public LockStatus lockStatus = LockStatus.None;
	/** The cells of this backplane's group, the picture's cell first; null outside a group. */
	public List<Cell> linkedCells;
	/** Which backplane picture (cell_type, find_key, soil) the cell shows. */
	public int variant;
	/** The stretch backplane spread here and is not yet drawn. */
	public boolean dirty;
	/** Ice breaking here is not reported (ice thrown by a skeleton). */
	public boolean shielded;
	/** The board changed the piece after the clears (a bug hatched, an item left): redraw it. */
	public boolean needsRefresh;

	// One fall, set by Board.resolveEffects and read while it is animated.
	public boolean falling, spawned;
	/** The cells the piece passed, from where it started to here. */
	public ArrayList<Cell> path = new ArrayList<Cell>();
	public float spawnDelay;
	/** Where the piece that stood here fell to. */
	public Cell fallTarget;

	// One pass of clearing.
	public boolean broken, pendingClear, hasBolt;
	/** A new special is being placed; clearAfterPlace when it was hit meanwhile. */
	public boolean placing, clearAfterPlace, pulseOnPlace;
	/** The super-chain cell a match is linked to. */
	public Cell chainTarget;

	public CellKind getKind() {
		return kind;
	}

	/** Replaces the main kind; extra kinds stay. A colour bomb is a plain piece, whatever special stood there. */
	public void setKind(CellKind kind) {
		this.kind = kind;
		// Only setting the colour bomb touches level; every other kind keeps the level it had.
		if (kind == CellKind.icon_special) level = 1;
	}

	/** Adds an extra kind (TorchOn, PyramidOn) on top of the main one. */
	public void addKind(CellKind kind) {
		// Does nothing when the kind is already the main kind or already an extra kind.
		if (!hasKind(kind)) extraKinds.add(kind);
	}

	public boolean hasKind(CellKind kind) {
		return this.kind == kind || extraKinds.contains(kind);
	}

	/** A coloured piece, Type1 to Type6. */
	public static boolean isMatchable(CellKind kind) {
		// Works by ordinal, so null is rejected first; for example sqEmpty, which comes right
		// after Type6, gives false.
		return kind != null && kind.ordinal() <= CellKind.Type6.ordinal();
	}

	/** Type1 ... Type6 for n = 1 ... 6. */
	public static CellKind kindOf(int n) {
		// Only n from 1 to 6 gives a colour; n = 0 throws ArrayIndexOutOfBoundsException, and n
		// above 6 indexes past the colours into the other kinds.
		return CellKind.values()[n - 1];
	}

	public boolean isLocked() {
		return locked;
	}

	/** No piece. */
	public boolean isEmpty() {
		return kind == CellKind.sqEmpty;
	}

	/** Holds an item collected at the bottom end of its fall path. */
	public boolean isFilled() {
		return kind == CellKind.Power || kind == CellKind.Power2;
	}

	public boolean isHole() {
		return kind == CellKind.Hole;
	}

	/** The view of a moving piece, kept in draw order beside its neighbours. */
	public boolean canAttach() {
		// True exactly when hasItem is set; the kind is not consulted.
		return hasItem;
	}

	public boolean hasFruit() {
		return isMatchable(kind);
	}

	/** A collector taking many hits a pass, shown by its own icon (no score popup, no redraw). */
	public boolean isBusy() {
		// Fish12 and Fish33 are included through isMultiCell, so they count as busy even though
		// they are not named here.
		return kind == CellKind.BigLocker || kind == CellKind.Skeleton || kind == CellKind.ColorLocker
				|| kind == CellKind.BigSLocker || kind == CellKind.Boat || isMultiCell();
	}

	public boolean isBlocker() {
		// Depends only on the hits left, so a blocker kind whose hits have reached 0 no longer
		// counts as a blocker.
		return hits > 0;
	}

	/** Its backplane takes hits. */
	public boolean isObstacle() {
		return backplane == BackplaneType.FindKey || backplane == BackplaneType.RockBackplane
				|| backplane == BackplaneType.Soil;
	}

	/** An empty, uncovered cell toxic may spread to. */
	public boolean isSpreadable() {
		// All four must hold; a cell that is empty but still has one ice layer is not spreadable.
		return isEmpty() && ice == 0 && chain == 0 && superChain == 0;
	}

	/** A fish area covering several cells. */
	public boolean isMultiCell() {
		// Since Fish12 and Fish33 are adjacent in CellKind, this range holds exactly those two
		// kinds.
		return kind.ordinal() >= CellKind.Fish12.ordinal() && kind.ordinal() <= CellKind.Fish33.ordinal();
	}

	/** The area in cells (x columns, y rows) the tile covers. */
	public Cell size() {
		if (isMultiCell()) {
			String name = kind.name();
			// Reads the two digits at positions 4 and 5 of the name: "Fish12" gives columns 1 by
			// rows 2, and "Fish33" gives 3 by 3.
			return new Cell(name.charAt(4) - '0', name.charAt(5) - '0');
		}
		// Any kind not listed, including Pyramid and Child, covers a single cell.
		switch (kind) {
		case BigLocker:
		case ColorLocker:
		case BigSLocker:
		case BigPyramid:
		case Skeleton:
			return new Cell(2, 2);
		case Boat:
			return new Cell(2, 1);
		default:
			return new Cell(1, 1);
		}
	}

	/** Same colour. */
	public boolean matches(Tile tile) {
		// Only this tile has to be a coloured piece; since the other tile's kind must be equal, it
		// is one too. Ice, chains and locks are not checked.
		return hasFruit() && tile.kind == kind;
	}

	/**
	 * Swaps the pieces of two tiles with the layers over them, whose pictures the piece's view
	 * draws; blockers and backplanes stay. Falls and moves take only pieces with no layer.
	 */
	public void swapWith(Tile tile) {
		// Exchanges the kind, level, layer counts, special kind and piece flags. extraKinds, hits,
		// locked, blockerColors, lockKind, parentCell, count, state and all backplane and per-pass
		// fields stay with their own tile.
		CellKind k = kind; kind = tile.kind; tile.kind = k;
		int n = level; level = tile.level; tile.level = n;
		n = ice; ice = tile.ice; tile.ice = n;
		n = chain; chain = tile.chain; tile.chain = n;
		n = superChain; superChain = tile.superChain; tile.superChain = n;
		n = layers; layers = tile.layers; tile.layers = n;
		SpecialKind s = specialKind; specialKind = tile.specialKind; tile.specialKind = s;
		boolean b = hasCoin; hasCoin = tile.hasCoin; tile.hasCoin = b;
		b = hatching; hatching = tile.hatching; tile.hatching = b;
		b = hatched; hatched = tile.hatched; tile.hatched = b;
		b = blocked; blocked = tile.blocked; tile.blocked = b;
		b = ready; ready = tile.ready; tile.ready = b;
		b = hasItem; hasItem = tile.hasItem; tile.hasItem = b;
		b = frozen; frozen = tile.frozen; tile.frozen = b;
	}

	/** Takes the piece or blocker away; the backplane stays. */
	void clear() {
		// Package-private, so only Board and its package call it. ice, chain, superChain, layers,
		// the backplane fields and the fall and clear flags are left as they are.
		kind = CellKind.sqEmpty;
		extraKinds.clear();
		level = hits = count = state = 0;
		specialKind = SpecialKind.None;
		hasCoin = hatching = hatched = blocked = ready = frozen = locked = hasItem = false;
		blockerColors = null;
		lockKind = null;
		parentCell = null;
	}
}
