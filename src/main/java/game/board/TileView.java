package game.board;

import anim.AnimatedSprite;
import app.ui.GameAssets;
import app.ui.UiFactory;
import levels.Tile;
import levels.Tile.CellKind;
import sprites.LionBanner;

/**
 * Tile cell whose parts are found by string tag: ICON_TAG, CHAIN_TAG, ICE_TAG and SUPER_CHAIN_TAG.
 * The 70 used in offsets is the cell edge.
 */
public class TileView extends x2.e_2 {
    public TileView(Tile tile, boolean z) {
        s0(70f, 70f);
        updateIcon(tile);
        // Chain and super chain are exclusive here; a positive chain hides the super chain.
        if (tile.chain > 0) {
            updateChain(tile);
        } else if (tile.superChain > 0) {
            updateSuperChain(tile);
        }
        if (tile.ice > 0) {
            updateIce(tile);
        }
        l0(1);
    }

    /**
     * Returns null when the region is missing, so the caller's child stays null and the final step
     * in updateIcon is skipped.
     */
    private TextureSprite createIcon(String regionName, boolean setTag) {
        e2.n_2 r = GameAssets.getMainIcon().findRegion(regionName);
        if (r != null) {
            // Scales the region by 7/9; a 90-unit region becomes 70 units, one cell.
            TextureSprite iv = new TextureSprite(r, r.c() * 0.7777778f, r.b() * 0.7777778f);
            iv.v0("ICON_TAG");
            iv.n0((70f - iv.J()) / 2f, 0);
            G0(iv);
            return iv;
        }
        return null;
    }

    /**
     * The completion runnable calls b0 on the whole win_item group, not only on the inner bubble.
     */
    private x2.e_2 createWinItem() {
        final x2.e_2 win_item = new x2.e_2();
        x2.b_2 bg = new TextureSprite(GameAssets.getMainIconEffect().findRegion("win_item2"), 85f, 85f);
        bg.l0(1);
        bg.n0((70f - bg.J()) / 2f, (70f - bg.y()) / 2f);
        bg.k(y2.a_2.g(y2.a_2.q(360f, 0.4f)));
        win_item.G0(bg);
        x2.b_2 item = new TextureSprite(GameAssets.getMainIconEffect().findRegion("bubble_dis"));
        item.l0(1);
        item.n0((70f - item.J()) / 2f, (70f - item.y()) / 2f);
        item.h0(1, 1, 1, 0.7f);
        item.q0(0.5f);
        item.k(y2.a_2.C(y2.a_2.y(0.9f, 0.9f, 0.7f), y2.a_2.u(new Runnable() {
            @Override
            public void run() {
                win_item.b0();
            }
        })));
        win_item.G0(item);
        return win_item;
    }

    /**
     * Four cases: missing and visible creates it, missing and hidden does nothing, present and
     * visible retextures it, present and hidden calls b0. A missing region leaves things as they
     * are.
     */
    private void addOrUpdateTag(boolean visible, String tag, String regionName) {
        x2.b_2 iv = findChildByTag(tag);
        if (iv == null) {
            if (visible) {
                e2.n_2 r = GameAssets.getMainIcon().findRegion(regionName);
                if (r != null) {
                    TextureSprite tv = new TextureSprite(r, r.c() * 0.7777778f, r.b() * 0.7777778f);
                    tv.v0(tag);
                    tv.n0((70f - tv.J()) / 2f, 0);
                    G0(tv);
                }
            }
        } else {
            if (visible) {
                e2.n_2 r = GameAssets.getMainIcon().findRegion(regionName);
                if (r != null) {
                    ((TextureSprite) iv).applyTextureWithSize(r, r.c() * 0.7777778f, r.b() * 0.7777778f);
                }
            } else {
                iv.b0();
            }
        }
    }

    public void addShine(Tile tile) {
        // Only creature icons without Type6 get a shine; the animation name is the icon name plus
        // "_shine".
        if (!Tile.isCreature(tile.getIcon()) || tile.has(CellKind.Type6)) return;
        AnimatedSprite asprite = new AnimatedSprite(
                GameAssets.getMainIconEffect().getAnimation(tile.getIcon().toString() + "_shine"), 0.085f, 1);
        asprite.k0(asprite.J() / 2, asprite.y() / 2);
        asprite.q0(0.7777778f);
        asprite.n0((70f - asprite.J()) / 2f, (70f - asprite.y()) / 2f);
        G0(asprite);
    }

    public void pulseIcon() {
        x2.b_2 child = findChildByTag("ICON_TAG");
        if (child != null) {
            child.k(y2.a_2.g(y2.a_2.D(
                    y2.a_2.y(1.12f, 1, 0.06f),
                    y2.a_2.e(0.05f),
                    y2.a_2.y(1.0f, 1.12f, 0.06f)
            )));
        }
    }

    /**
     * Returns the first child whose tag matches, skipping untagged children; null when none
     * matches.
     */
    public x2.b_2 findChildByTag(String tag) {
        for (x2.b_2 a : T0()) {
            if (a.I() != null && a.I().equals(tag)) return a;
        }
        return null;
    }

    /**
     * Requires an ICON_TAG child; with none, actor is null and the next lines throw.
     */
    public void addBlocker() {
        x2.b_2 actor = findChildByTag("ICON_TAG");
        b3.b_2<e2.k_2> anim = GameAssets.getMainIcon().getAnimation("blocker_u");
        anim.s(0);
        AnimatedSprite as = new AnimatedSprite(anim, 0.14f, 1);
        as.n0(actor.K(), actor.M());
        as.k0(0, 0);
        as.q0(0.7777778f);
        G0(as);
    }

    public void touchIcon() {
        findChildByTag("ICON_TAG");
    }

    public void playRemoveAnimation() {
        final TileView _this = this;
        k(y2.a_2.C(
                y2.a_2.c(0, 0.15f),
                y2.a_2.u(new Runnable() {
                    @Override
                    public void run() {
                        _this.b0();
                    }
                })));
    }

    public void resetIcon() {
        x2.b_2 child = findChildByTag("ICON_TAG");
        if (child != null) {
            child.o();
            child.r0(1, 1);
        }
    }

    /**
     * Both views travel to each other's place and back, so they end where they started. Start
     * positions and indices are read before any action is queued, so the runnables restore
     * pre-swap values.
     */
    public void swapWith(final TileView other, final y2.l_2 cb) {
        float ax = K(), ay = M(), bx = other.K(), by = other.M();
        int aIdx = O(), bIdx = other.O();
        final TileView _this = this;

        F0();
        k(y2.a_2.E(
                y2.a_2.n(y2.a_2.C(y2.a_2.v(0.4f, 0.4f, 0.1f), y2.a_2.v(-0.4f, -0.4f, 0.1f)), y2.a_2.k(bx, by, 0.2f)),
                y2.a_2.u(new Runnable() {
                    @Override
                    public void run() {
                        _this.A0(aIdx);
                    }
                }),
                y2.a_2.n(y2.a_2.C(y2.a_2.v(-0.4f, -0.4f, 0.1f), y2.a_2.v(0.4f, 0.4f, 0.1f)), y2.a_2.k(ax, ay, 0.2f)),
                cb
        ));
        other.k(y2.a_2.E(
                y2.a_2.n(y2.a_2.C(y2.a_2.v(-0.4f, -0.4f, 0.1f), y2.a_2.v(0.4f, 0.4f, 0.1f)), y2.a_2.k(ax, ay, 0.2f)),
                y2.a_2.u(new Runnable() {
                    @Override
                    public void run() {
                        other.F0();
                    }
                }),
                y2.a_2.n(y2.a_2.C(y2.a_2.v(0.4f, 0.4f, 0.1f), y2.a_2.v(-0.4f, -0.4f, 0.1f)), y2.a_2.k(bx, by, 0.2f)),
                y2.a_2.u(new Runnable() {
                    @Override
                    public void run() {
                        _this.A0(bIdx);
                        other.n0(bx, by);
                        _this.n0(ax, ay);
                    }
                })
        ));
    }

    /**
     * One-way move: each view ends at the other's start point, and no index or position is
     * restored afterwards.
     */
    public void slideInto(TileView other, y2.l_2 cb) {
        float ax = K(), ay = M(), bx = other.K(), by = other.M();
        F0();
        k(y2.a_2.C(
                y2.a_2.n(y2.a_2.C(y2.a_2.v(0.4f, 0.4f, 0.1f), y2.a_2.v(-0.4f, -0.4f, 0.1f)), y2.a_2.k(bx, by, 0.2f)),
                cb
        ));
        other.k(y2.a_2.B(
                y2.a_2.n(y2.a_2.C(y2.a_2.v(-0.4f, -0.4f, 0.1f), y2.a_2.v(0.4f, 0.4f, 0.1f)), y2.a_2.k(ax, ay, 0.2f))
        ));
    }

    /**
     * Same order as the constructor. updateChain and updateIce are reached only with positive
     * counts, so their hide branch is not taken from here.
     */
    public void refresh(Tile tile) {
        updateIcon(tile);
        if (tile.chain > 0) {
            updateChain(tile);
        } else if (tile.superChain > 0) {
            updateSuperChain(tile);
        }
        if (tile.ice > 0) {
            updateIce(tile);
        }
    }

    public void updateChain(Tile tile) {
        addOrUpdateTag(tile.chain > 0, "CHAIN_TAG", "chain" + tile.chain);
    }

    public void updateIce(Tile tile) {
        addOrUpdateTag(tile.ice > 0, "ICE_TAG", "ice" + tile.ice);
    }

    /**
     * The old icon is discarded unless the tile is FlipOn, Spider, Pyramid, BigPyramid or TorchOn.
     * Those kept icons must be the same class the build branch made, or the casts below fail.
     */
    public void updateIcon(Tile tile) {
        x2.b_2 child = findChildByTag("ICON_TAG");
        if (child != null && !tile.has(CellKind.FlipOn) && !tile.has(CellKind.Spider)
                && !tile.has(CellKind.Pyramid) && !tile.has(CellKind.BigPyramid) && !tile.has(CellKind.TorchOn)) {
            child.b0();
            child = null;
        }
        // Locked, hole and empty tiles end with no icon at all.
        if (tile.isLocked() || tile.has(CellKind.Hole) || tile.isEmpty()) return;
        // animated icons that survived are updated in place instead of being rebuilt
        if (child != null) {
            if (tile.has(CellKind.FlipOn)) {
                ((FlipMummyCard) child).update(tile);
            } else if (tile.has(CellKind.Pyramid)) {
                ((LionScene) child).animateLion(tile.blocker);
            } else if (tile.has(CellKind.Spider)) {
                ((SpiderCell) child).moveDoor(tile);
            } else if (tile.has(CellKind.TorchOn)) {
                ((TorchWidget) child).startFire();
            }
            return;
        }
        // Checked before the blocker count, so it wins over every blocker kind.
        if (tile.has(CellKind.ToxicBlockerSpecial)) {
            x2.e_2 g = new x2.e_2();
            child = g;
            child.v0("ICON_TAG");
            G0(child);
            AnimatedSprite ash = new AnimatedSprite(
                    GameAssets.getMainIcon().getAnimation("blocker_special"), 0.4f);
            ash.k0(0, 0);
            ash.q0(0.7777778f);
            ash.n0((70f - ash.J()) / 2f, 0);
            ash.setDelay(s2.g_2.l(0f, 0.4f));
            g.G0(ash);
        } else if (tile.blocker > 0) {
            if (tile.has(CellKind.Box)) {
                child = createIcon("Box", true);
            } else if (tile.has(CellKind.BigLocker)) {
                child = new CandyIcon();
                child.v0("ICON_TAG");
                G0(child);
            } else if (tile.has(CellKind.Skeleton)) {
                child = new SkeletonEnemy();
                child.v0("ICON_TAG");
                G0(child);
            } else if (tile.has(CellKind.Pyramid)) {
                child = new LionScene();
                child.v0("ICON_TAG");
                G0(child);
            } else if (tile.has(CellKind.BigPyramid)) {
                child = new PyramidActor();
                child.v0("ICON_TAG");
                G0(child);
            } else if (tile.has(CellKind.ColorLocker)) {
                child = new ColorWheel(tile);
                child.v0("ICON_TAG");
                G0(child);
            } else if (tile.has(CellKind.Boat)) {
                child = new BoatScene(tile);
                child.v0("ICON_TAG");
                G0(child);
            } else if (tile.isCannon()) {
                child = new WaterLevel(tile);
                child.v0("ICON_TAG");
                G0(child);
            } else if (tile.has(CellKind.SLocker)) {
                x2.e_2 g = new x2.e_2();
                child = g;
                child.v0("ICON_TAG");
                G0(child);
                // The region name comes from lockerIndex, e.g. index 2 gives "sLocker_2". It is
                // not null-checked, so a missing region throws.
                e2.n_2 r = GameAssets.getMainIcon().findRegion("sLocker_" + tile.lockerIndex);
                x2.b_2 iv = new TextureSprite(r, r.c() * 0.7777778f, r.b() * 0.7777778f);
                iv.n0(-8f, -5f);
                g.G0(iv);
            } else if (tile.has(CellKind.BigSLocker)) {
                child = new SLockerActor(tile);
                child.v0("ICON_TAG");
                G0(child);
            } else {
                // Fallback name is "blocker" plus the count, e.g. blocker 3 gives "blocker3". A
                // missing region leaves no icon.
                child = createIcon("blocker" + tile.blocker, false);
            }
        } else {
            if (tile.has(CellKind.icon_special)) {
                x2.e_2 g = new x2.e_2();
                child = g;
                child.v0("ICON_TAG");
                G0(child);
                AnimatedSprite ash = new AnimatedSprite(
                        GameAssets.getMainIcon().getAnimation("icon_special"), 0.2f);
                ash.k0(0, 0);
                ash.q0(0.7777778f);
                g.G0(ash);
                EffectActor effectActor = new EffectActor("effects/icon_special_bg.xml", GameAssets.getPlayScreen());
                effectActor.n0(0, 0);
                g.G0(effectActor);
                effectActor.start();
            } else if (Tile.isCreature(tile.getIcon())) {
                // Priority among creatures: special, then variant above 1, then coinReward, then a
                // plain texture.
                if (tile.special) {
                    child = new ItemIcon(tile);
                    child.v0("ICON_TAG");
                    G0(child);
                } else if (tile.variant > 1) {
                    int n = tile.variant;
                    // Variants 4 and 5 share the boom composite, 7 uses TypeIcon, and any other
                    // value above 1 uses CreatureView.
                    if (n == 4 || n == 5) {
                        x2.e_2 g = new x2.e_2();
                        child = g;
                        child.v0("ICON_TAG");
                        G0(child);
                        g.G0(createWinItem());
                        g.G0(new TextureSprite(
                                GameAssets.getMainIcon().findRegion(tile.getIcon().toString() + "_boom"), 70f, 70f));
                        EffectActor effectActor = new EffectActor(
                                "effects/point_boom.xml", GameAssets.getMainIconEffect());
                        effectActor.n0(56, 64);
                        g.G0(effectActor);
                        effectActor.start();
                        child.s0(70f, 70f);
                        child.l0(1);
                        child.k(y2.a_2.g(y2.a_2.C(y2.a_2.y(0.95f, 1.0f, 1.2f), y2.a_2.y(1.0f, 1.0f, 1.2f))));
                    } else if (n == 7) {
                        x2.e_2 _this = new TypeIcon(tile);
                        child = _this;
                        _this.I0(0, createWinItem());
                        child.v0("ICON_TAG");
                        G0(child);
                    } else {
                        x2.e_2 g = new CreatureView(tile);
                        child = g;
                        g.I0(0, createWinItem());
                        child.v0("ICON_TAG");
                        G0(child);
                    }
                } else if (tile.coinReward) {
                    x2.e_2 g = new x2.e_2();
                    child = g;
                    child.v0("ICON_TAG");
                    G0(child);
                    child.s0(70f, 70f);
                    child.l0(1);
                    x2.b_2 iv = new TextureSprite(GameAssets.getMainIcon().findRegion(tile.getIcon().toString()), 70f, 70f);
                    g.G0(iv);
                    LionBanner banner = UiFactory.createSprite("coin", GameAssets.getMainIconEffect());
                    banner.l0(1);
                    banner.q0(0.8f);
                    banner.n0(20, 23);
                    g.G0(banner);
                } else {
                    child = new TextureSprite(
                            GameAssets.getMainIcon().findRegion(tile.getIcon().toString()), 70f, 70f);
                    child.v0("ICON_TAG");
                    G0(child);
                }
            } else if (tile.has(CellKind.Power)) {
                child = createIcon("power", true);
                EffectActor effectActor = new EffectActor("effects/special_bg.xml", GameAssets.getPlayScreen());
                // The effect goes on the tile view itself, not inside the icon child.
                I0(0, effectActor);
                effectActor.start();
            } else if (tile.has(CellKind.Power2)) {
                child = createIcon("power2", true);
                EffectActor effectActor = new EffectActor("effects/special_bg.xml", GameAssets.getPlayScreen());
                I0(0, effectActor);
                effectActor.start();
            } else if (tile.has(CellKind.Bullet)) {
                child = createIcon("bullet", true);
            } else if (tile.has(CellKind.Golden)) {
                child = createIcon("golden", true);
            } else if (tile.has(CellKind.Torch)) {
                child = new TorchWidget(false);
                child.v0("ICON_TAG");
                G0(child);
            } else if (tile.has(CellKind.LockerU)) {
                child = createIcon("blocker_u", true);
            } else if (tile.has(CellKind.FlipOn)) {
                child = new FlipMummyCard(tile);
                child.v0("ICON_TAG");
                G0(child);
            } else if (tile.has(CellKind.Spider)) {
                child = new SpiderCell(tile);
                child.v0("ICON_TAG");
                G0(child);
            }
        }
        // Skipped when no icon was built, and for Power, Power2 and special tiles.
        if (child != null && !tile.has(CellKind.Power)
                && !tile.has(CellKind.Power2) && !tile.special) {
            child.E0();
        }
    }

    /**
     * The first call builds the view from tile.superChain. Later calls update the score and call
     * b0 on it once the count is zero or below.
     */
    public void updateSuperChain(Tile tile) {
        x2.b_2 sc = findChildByTag("SUPER_CHAIN_TAG");
        if (sc == null) {
            sc = new SuperChainView(tile);
            sc.v0("SUPER_CHAIN_TAG");
            G0(sc);
        } else {
            ((SuperChainView) sc).setScore(tile.superChain);
            if (tile.superChain <= 0) sc.b0();
        }
    }
}
