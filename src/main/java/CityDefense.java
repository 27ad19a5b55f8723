/*
 * Runs the level scenes of a castle-defence game, chosen by sceneState: a sliding level scroll,
 * the pre-level dialog, loading, play, the shop, and the hand-off back to the menu. tick advances
 * the current scene one step and then calls GameResources.waitFrame to pace it, mostly at 40 ms.
 * paint only draws what the last tick left in the static fields, and onKey changes those same
 * fields from key presses. In play, enemies live in 20 parallel-array slots and arrow-rain arrows
 * and smoke in 50 slots each, while each special effect is a single counter where -1 means idle.
 * initLevel, which tick calls in scene 6, must set up the level before any scene 3 tick or paint.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds only static fields and methods and is never instantiated here, so there is exactly one
 * game state at a time.
 */
public final class CityDefense
{
    /**
     * Scene selector read by tick, paint and onKey: 1 level scroll, 2 dialog, 3 play, 5 shop, 6
     * loading into play, 7 leaving to the menu. For any other value all three do nothing.
     */
    public static int sceneState;
    public static int slideOffset;      // slides from 6 up to 169
    /**
     * One row per level. Each entry picks the 44-px band of headImage shown beside the dialog line
     * at the same index, so every row is as long as the matching row of dialogLines.
     */
    private static final int dialogFrames[][];
    /**
     * Dialog text per level, indexed together with dialogFrames; paint puts the first six
     * characters of a line on the upper row and the rest, if any, on the lower row.
     */
    private static final String dialogLines[][];
    /**
     * Line shown in scene 2: -1 before the first line and equal to the row length after the last,
     * and paint draws nothing for either value.
     */
    private static int dialogIndex;
    /**
     * Width in the default font of a fixed sample string, measured once at class load; paint
     * subtracts it from x 102 to place the dialog text.
     */
    private static final int textWidth;

    /**
     * Length of each level in seconds, indexed by currentLevel - 1; scene 3 ends the level once
     * elapsedTime reaches this times 1000, e.g. 50000 ms on level 1.
     */
    private static final int stageDurations[];

    private static int elapsedTime;     // milliseconds since the level started
    public static int currentLevel;  // [1, 3]
    /**
     * Three sky colours, split across skyRed, skyGreen and skyBlue at the same index; drawSky
     * steps through them every 20 s.
     */
    private static final int skyRed[];
    private static final int skyGreen[];
    private static final int skyBlue[];

    /**
     * Three clouds, each a different horizontal strip of the same cloudImage, each returning to
     * its own start x when it wraps.
     */
    private static int cloudX[];           // wraps back once it reaches 176
    private static int sunX;           // sun position, drawn with sunImage
    private static int sunY;
    private static final int sunArcOffsets[];     // vertical step of the sun for each second of its path

    /**
     * One generator shared by spawn timing, enemy type, stop points, and the sizes and smoke
     * positions of the arrow rain.
     */
    private static final Random rng;

    private static int nextSpawnTime;   // spawn when elapsedTime >= nextSpawnTime

    /**
     * Twenty enemy slots kept as parallel arrays indexed by slot. A slot is free while enemyActive
     * is false, and spawnEnemy fills the first free one.
     */
    private static boolean enemyActive[];
    /**
     * Index 0..5 into the type tables below and into GameResources.enemyImages.
     */
    private static int enemyType[];
    private static int enemyX[];
    /**
     * Arrow hits left, starting at typeHitPoints for the type; checkProjectileHit kills the enemy
     * when it reaches 0.
     */
    private static int enemyHitPoints[];
    private static int enemyState[];    // 0 run 1 run2 2 stand 3 attack 4 death
    private static int enemyTimer[];    // units of 40ms
    private static int enemyStopX[];    // enemy dies once enemyX[i] >= enemyStopX[i]

    /**
     * Per-type tables indexed by enemyType: hit points, sprite frame width and height, pixels per
     * walking step, castle damage per attack, attack hold in ticks, and gold reward.
     */
    private static final int typeHitPoints[];
    private static final int typeWidth[];
    private static final int typeHeight[];
    private static final int typeSpeed[];
    private static final int typeDamage[];
    /**
     * An attacking enemy leaves state 3 once its timer reaches this value, so an attack lasts this
     * many ticks plus one, e.g. 7 for type 0.
     */
    private static final int typeHoldFrames[];
    /**
     * Base gold for a kill. Every kill path pays 3 * reward / 2 instead when the sprite's right
     * edge is at or past x 73, e.g. 100 becomes 150 for type 4.
     */
    private static final int typeReward[];

    /**
     * Hit span inside the sprite, from enemyX + typeHitLeft to enemyX + typeHitRight. Arrow,
     * fire and gate checks use it.
     */
    private static final int typeHitLeft[];
    /**
     * Types 3..5 have typeHitLeft 0, so their hit span starts at the sprite's left edge.
     */
    private static final int typeHitRight[];

    /**
     * Per level, the gap between spawns is the base plus or minus the jitter in ms; level 1 gives
     * 2000 to 2400 ms.
     */
    private static final int spawnBaseInterval[];
    private static final int spawnJitter[];
    /**
     * When true, initLevel starts a fresh run, resetting gold, upgrade level and the ready
     * specials, and clears the flag. When false, those values carry over from the shop.
     */
    public static boolean needsInit;
    /**
     * Per level, entry 0 is the range of the random roll, and entries 1..6 are cumulative
     * thresholds for types 0..5, with -1 meaning that type never spawns. Level 1 rolls 0..6: 0-1
     * gives type 0, 2 gives type 2, 3-4 type 3 and 5-6 type 4. The last threshold in each row
     * equals the range, so every roll picks a type.
     */
    private static final int spawnWeights[][];

    /**
     * Blood splash on an enemy that survives an arrow: frame -1 is off, and it runs 0..6,
     * switching sprite column at 3.
     */
    private static int hitEffectX;
    private static int hitEffectY;
    private static int hitEffectFrame;

    /**
     * Target cursor. aimX bounces between 0 and 123 at 3 px per tick times aimVelocity, which is
     * ±1 or ±2; aimY is never changed after initLevel.
     */
    private static int aimX;
    private static int aimY;
    private static int aimVelocity;

    private static int archerFrame;   // 0 idle, [1,10] animating

    private static int upgradeLevel;    // [0, 11]
    /**
     * Castle health for each upgrade level 0..11; castleHealth is refilled to the current entry at
     * level start and by the catapult.
     */
    private static final int maxGauge[];
    /**
     * Gold needed to go from upgrade level i to i + 1.
     */
    private static final int upgradeCosts[];
    /**
     * Shop price of each special, indexed like unitReady.
     */
    private static final int recruitCosts[];
    /**
     * Lowered by typeDamage at the end of each enemy attack; at 0 or below, updateEnemies switches
     * to the fail screen.
     */
    private static int castleHealth;

    private static int shakeOffset;     // alternates sign each frame while shrinking
    /**
     * -1 when off; otherwise counts 0..9 after a heavy hit, and drawCastle shows a falling brick
     * in three 3-tick positions.
     */
    private static int brickFrame;
    /**
     * Single archer arrow in flight. It covers the horizontal distance to the target in 18 steps
     * of projectileStepX, and projectileStepRem is added to projectileAccum each step, giving one
     * extra pixel each time the sum reaches 18, so the whole remainder is spent.
     */
    private static int projectileX;
    private static int projectileY;
    private static int projectileStepX;
    private static int projectileStepRem;
    private static int projectileAccum;
    private static int projectileFrame; // -1 inactive, [0, 18]
    /**
     * Below 0 while the triple-shot bar plays, which freezes play; 21 right after. Each shot then
     * lowers it by 1, and 0 means plain shots again.
     */
    private static int tripleShotState;
    /**
     * Bar reveal size. It grows by 3 per tick up to 30, and drawTripleShotBar clips to it until it
     * passes 28.
     */
    private static int tripleBarReveal;

    /**
     * Vertical move per flight frame. Only frames 1..18 are applied, for a net drop of 93 px, from
     * y 74 to 167.
     */
    private static final int projectileArc[];
    /**
     * Column of arrowImage, 16 px each, for every flight frame.
     */
    private static final int projectileFrames[];

    /**
     * Which of the six specials can be used, in onKey's order: 0 triple shot, 1 arrow rain, 2
     * catapult, 3 gate, 4 mine, 5 rollers. Using a special clears its entry, and buying it in the
     * shop sets it again.
     */
    private static boolean unitReady[];
    private static int selectedSlot;    // index of the selected special in unitReady, -1 before the first pick
    /**
     * Blink counter 0..9 for the HUD icons, advanced only while some special is ready; the icons
     * switch image at 5.
     */
    private static int animFrame;

    /**
     * Earned on every kill and spent in the shop; the HUD shows at most 9999.
     */
    public static int gold;

    private static int attackPhase;     // -1 idle, -100 banner sliding in, [-26, -2] banner shown, [0, 200] arrow rain
    /**
     * Eight fixed start points for arrow-rain arrows; each volley puts one arrow at each point.
     */
    private static final int arrowSpawnX[];
    private static final int arrowSpawnY[];
    private static int arrowKind[];     // 0 large 1 medium 2 small
    private static int arrowX[];
    private static int arrowY[];
    private static boolean arrowActive[];
    /**
     * Smoke puffs on the ground during the arrow rain. Each runs frames 0..4 and then frees its
     * slot.
     */
    private static int smokeFrame[];
    private static int smokeX[];
    private static int smokeY[];
    private static boolean smokeActive[];

    /**
     * Horizontal offsets of the two banner halves, sliding from -176 and 176 to 0.
     */
    private static int bannerLeftX, bannerRightX;
    private static int catapultCharge; // -1 inactive, [0, 30] growing, -2 while catapultRelease runs
    /**
     * -1 when idle; otherwise counts the release animation, and at 15 the castle is healed.
     */
    private static int catapultRelease;
    private static int castleGateFrame;       // -1 inactive, [0, 250]
    /**
     * Left edge of the rolling mine, moving from 146 down to 78.
     */
    private static int mineX;
    private static int mineFrame;      // -1 inactive
    private static int blastFrame;     // -1 inactive, [0, 8]
    private static int flameFrame;    // -1 inactive, [0, 125]
    /**
     * Nine rollers in three groups of three, 30 px apart within a group, with group starts 160 px
     * apart. Only the first roller of each group is tested against enemies.
     */
    private static int rollerX[];
    private static int rollerFrame;     // -1 inactive
    /**
     * Tip of the gate: starts at 150 and moves left 2 px per tick until an enemy's hit span covers
     * it.
     */
    private static int gateX;
    private static boolean gateBlocked;     // an enemy is already blocking the gate
    private static int gateState;       // -1 idle, [-9,-2] retracting, [0,125] active

    /**
     * Highest upgrade level the shop sells on each level. startUpgrade is the level a fresh run
     * starts with.
     */
    private static final int upgradeCap[];
    private static final int startUpgrade[];
    /**
     * Shop cursor: row 0 is the upgrade, rows 1 and 2 hold three specials each, and shopColumn
     * picks among them.
     */
    private static int shopRow;
    private static int shopColumn;

    /**
     * Music started with each level, indexed by currentLevel - 1.
     */
    public static final int[] musicIds;
    /**
     * While true, scene 3 ticks only wait, and paint shows the pause overlay instead of the HUD.
     */
    public static boolean paused;

    /**
     * Fills the tables once at class load. The enemy, arrow and smoke arrays get sizes 20, 50 and
     * 50, and the loops in the methods repeat those sizes as literals, so both must change
     * together.
     */
    static
    {
        dialogFrames = (new int[][] {
                    {
                        2, 2, 0, 0, 0, 0
                    }, {
                        2, 2, 3, 3, 1
                    }, {
                        6, 7, 5
                    }, {
                        2, 2, 2, 1
                    }, {
                        6, 6, 4
                    }, {
                        2, 2, 2
                    }, {
                        6, 6, 7, 7
                    }, {
                        2, 2, 2, 1
                    }
                }
                );

        dialogLines = (new String[][]
                        { {
                            "\u654c\u4eba\u7684\u65a5\u5019\u5df2\u7ecf\u6765\u5230\u4e86\u57ce\u5916",
                            "\uff0c\u6211\u5df2\u5411\u671d\u5ef7\u8bf7\u6c42\u4e86\u652f\u63f4\uff0c",
                            "\u5148\u52aa\u529b\u628a\u8fd9\u4e9b\u65a5\u5019\u62ff\u4e0b\u5427\uff01",
                            "\u5de6\u53f3\u65b9\u5411\u952e\u79fb\u52a8\u5149\u6807\u3000\u3000\u3000",
                            "\u786e\u5b9a\u952e\u53d1\u5c04\u5f13\u7bad\u3000\u3000\u3000\u3000\u3000", "\uff0a\u952e\u5207\u6362\u7279\u6280\uff03\u952e\u4f7f\u7528\u7279\u6280"
                        }, {
                            "\u770b\u6765\u654c\u519b\u7684\u76ee\u7684\u4e0d\u53ea\u662f\u9a9a\u6270",
                            "\u8fd9\u4e48\u7b80\u5355\u4e86\uff01",
                            "\u54c8\u54c8\uff01\u5b88\u5c06\u542c\u7740\uff0c\u5feb\u5feb\u6295\u964d",
                            "\uff0c\u53ef\u9976\u4f60\u4e0d\u6b7b\uff01\u3000\u3000\u3000\u3000\u3000", "\u5454\uff0c\u4f11\u60f3\uff01\u3000"
                        }, {
                            "\u60f3\u4e0d\u5230\u7adf\u7136\u5982\u6b64\u96be\u653b\uff01\u706b\u836f",
                            "\u961f\u542c\u4ee4\uff0c\u51b2\u4e0a\u53bb\u70b8\u5f00\u57ce\u95e8\uff01",
                            "\u5c0f\u7684\u4e07\u6b7b\u4e0d\u8f9e\uff01\u3000\u3000\u3000\u3000\u3000"
                        }, {
                            "\u60f3\u4e0d\u5230\u66f9\u516c\u516c\u7adf\u7136\u4e3a\u4e86\u5c0f\u5c0f",
                            "\u519b\u529f\uff0c\u7f6e\u5168\u57ce\u767e\u59d3\u4e0d\u987e\uff0c\u5c06",
                            "\u589e\u63f4\u8865\u7ed9\u5168\u90e8\u5361\u6b7b\uff0c\u771f\u7684\u8981", "\u80cc\u6c34\u4e00\u6218\u4e86\uff01"
                        }, {
                            "\u5c06\u65b0\u964d\u7684\u86ee\u65cf\u529b\u58eb\u6d3e\u4e0a\u53bb\uff0c",
                            "\u901f\u901f\u5c06\u57ce\u95e8\u653b\u5f00\uff01\u3000\u3000\u3000\u3000",
                            "\u5f97\u4ee4\uff01\u3000\u3000\u3000"
                        }, {
                            "\u654c\u519b\u653b\u52bf\u8d8a\u6765\u8d8a\u76db\uff0c\u57ce\u5185\u7684",
                            "\u8865\u7ed9\u5feb\u8981\u8017\u5c3d\u4e86\uff0c\u96be\u9053\u771f\u8981", "\u547d\u7edd\u4e8e\u6b64\uff1f\u3000"
                        }, {
                            "\u63a2\u5b50\u521a\u521a\u4f20\u6765\u6d88\u606f\uff0c\u57ce\u5185\u7684",
                            "\u7cae\u8349\u5df2\u7ecf\u8017\u5c3d\u3002\u6240\u6709\u9a91\u5175\u505a",
                            "\u597d\u51b2\u950b\u51c6\u5907\uff0c\u4e00\u4e3e\u62ff\u4e0b\u9493\u9c7c", "\u57ce\uff01\u3000\u3000\u3000\u3000"
                        }, {
                            "\u654c\u519b\u5168\u90e8\u5175\u529b\u90fd\u5df2\u538b\u4e0a\uff0c\u6210",
                            "\u8d25\u5728\u6b64\u4e00\u4e3e\u4e86\uff0c\u5927\u5bb6\u4e00\u5b9a\u8981",
                            "\u575a\u6301\u4f4f\u554a\uff01\u3000", "\u8a93\u4e0e\u6b64\u57ce\u5171\u5b58\u4ea1\uff01\u3000\u3000\u3000\u3000"
                        }
                        });

        textWidth = GameResources.defaultFont.stringWidth("\u5b57\u7b26\u4e32");

        stageDurations = (new int[] {
                    50, 63, 76, 76, 76, 76, 50, 76
                }
                );

        skyRed = (new int[] {
                    243, 0, 24
                }
                );

        skyGreen = (new int[] {
                    127, 152, 59
                }
                );

        skyBlue = (new int[] {
                    40, 248, 143
                }
                );


        cloudX = new int[3];

        // The sun climbs while the entries are negative and sinks over the last 24 entries.
        sunArcOffsets = (new int[] {
                    -5, -5, -5, -5, -1, -4, -4, -4, -4, -4, -3, -3, -3, -3, -3, -3, -2, -2, 
                    -2, -2, -2, -1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 
                    2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3
                }
                );

        rng = new Random();

        enemyActive = new boolean[20];
        enemyType = new int[20];
        enemyX = new int[20];
        enemyHitPoints = new int[20];
        enemyState = new int[20];
        enemyTimer = new int[20];
        enemyStopX = new int[20];

        typeHitPoints = (new int[] {
                    1, 1, 1, 2, 2, 3
                }
                );

        typeWidth = (new int[] {
                    27, 27, 45, 49, 38, 42
                }
                );

        typeHeight = (new int[] {
                    27, 28, 30, 30, 42, 35
                }
                );

        typeSpeed = (new int[] {
                    6, 6, 5, 5, 7, 5
                }
                );

        typeDamage = (new int[] {
                    3, 4, 15, 10, 13, 10
                }
                );

        typeHoldFrames = (new int[] {
                    6, 6, 8, 11, 8, 13
                }
                );

        typeReward = (new int[] {
                    50, 60, 70, 70, 100, 80
                }
                );

        typeHitLeft = (new int[] {
                    5, 4, 7, 0, 0, 0
                }
                );

        typeHitRight = (new int[] {
                    21, 21, 36, 48, 38, 42
                }
                );

        spawnBaseInterval = (new int[] {
                    2200, 2100, 2000
                }
                );

        spawnJitter = (new int[] {
                    200, 300, 400
                }
                );

        spawnWeights = (new int[][] {
                    {
                        7, 2, -1, 3, 5, 7, -1
                    }, {
                        5, -1, 2, -1, -1, 3, 5
                    }, {
                        11, -1, 1, 3, 6, 9, 11
                    }
                }
                );

        maxGauge = (new int[] {
                    100, 130, 165, 205, 250, 300, 355, 415, 480, 550, 625, 705
                }
                );

        upgradeCosts = (new int[] {
                    560, 630, 721, 833, 966, 1120, 1295, 1491, 1708, 1946, 2205, 2485
                }
                );

        recruitCosts = (new int[] {
                    350, 630, 280, 350, 420, 560
                }
                );

        projectileArc = (new int[] {
                    -5, -5, -5, -5, -4, -4, -4, -2, -2, 0, 
                    9, 9, 14, 14, 14, 16, 16, 16, 16
                }
                );

        projectileFrames = (new int[] {
                    0, 0, 0, 0, 1, 1, 1, 2, 2, 3, 
                    4, 4, 5, 5, 5, 6, 6, 6, 6
                }
                );

        unitReady = new boolean[6];

        arrowSpawnX = (new int[] {
                    25, 60, 95, 130, 165, 200, 176, 190
                }
                );

        arrowSpawnY = (new int[] {
                    0, -20, 0, -10, 0, 40, 80, 120
                }
                );

        arrowKind = new int[50];
        arrowX = new int[50];
        arrowY = new int[50];
        arrowActive = new boolean[50];

        smokeFrame = new int[50];
        smokeX = new int[50];
        smokeY = new int[50];
        smokeActive = new boolean[50];

        rollerX = new int[9];

        upgradeCap = (new int[] {
                    8, 9, 10
                }
                );

        startUpgrade = (new int[] {
                    7, 8, 9
                }
                );

        musicIds = (new int[] {
                    2, 3, 4, 2, 3, 4, 2, 4
                }
                );
    }

    /**
     * Prepares scene 3 for the current level. With needsInit set it starts a fresh run: gold 0,
     * upgrade level from startUpgrade, a fixed set of ready specials per level, and slot 1
     * selected. Otherwise it keeps gold, upgrades and specials and selects the first ready slot
     * from 0. In both cases it clears enemies and every effect counter, refills castle health and
     * draws the first spawn time.
     */
    private static void initLevel()
    {
        if(needsInit)
        {
            gold = 0;
            upgradeLevel = startUpgrade[currentLevel - 1];
            needsInit = false;
            // Level 1 starts with all six specials; on every other level slots 1 and 2 are ready,
            // and the rows differ only in slots 0, 3, 4 and 5.
            if (currentLevel == 1)
            {
                unitReady[5] =
                unitReady[4] =
                unitReady[3] =
                unitReady[2] =
                unitReady[0] =
                unitReady[1] = true;
                selectedSlot = 1;
            } else
            if(currentLevel == 2)
            {
                unitReady[5] =
                unitReady[4] =
                unitReady[3] =
                unitReady[0] = false;
                unitReady[2] =
                unitReady[1] = true;
                selectedSlot = 1;
            } else
            if(currentLevel == 3)
            {
                unitReady[5] =
                unitReady[4] =
                unitReady[3] =
                unitReady[0] = false;
                unitReady[2] =
                unitReady[1] = true;
                selectedSlot = 1;
            } else
            if (currentLevel == 4)
            {
                unitReady[4] =
                unitReady[3] =
                unitReady[0] = false;
                unitReady[5] =
                unitReady[2] =
                unitReady[1] = true;
                selectedSlot = 1;
            } else
            if (currentLevel == 5)
            {
                unitReady[4] =
                unitReady[3] = false;
                unitReady[0] =
                unitReady[5] =
                unitReady[2] =
                unitReady[1] = true;
                selectedSlot = 1;
            } else
            if (currentLevel == 6)
            {
                unitReady[4] =
                unitReady[3] = false;
                unitReady[0] =
                unitReady[5] =
                unitReady[2] =
                unitReady[1] = true;
                selectedSlot = 1;
            } else
            if (currentLevel == 7)
            {
                unitReady[4] =
                unitReady[3] = false;
                unitReady[0] =
                unitReady[5] =
                unitReady[2] =
                unitReady[1] = true;
                selectedSlot = 1;
            } else
            if(currentLevel == 8)
            {
                unitReady[4] =
                unitReady[3] = false;
                unitReady[0] =
                unitReady[5] =
                unitReady[2] =
                unitReady[1] = true;
                selectedSlot = 1;
            }
        } else
        if (countReadyUnits() >= 1)
        {
            // Starting from -1, selectNextUnit begins its search at slot 0, so the first ready
            // slot is chosen.
            selectedSlot = -1;
            selectNextUnit();
        } else
        {
            // No special is ready; 0 keeps the HUD's slot indexing in range.
            selectedSlot = 0;
        }

        elapsedTime = 0;
        for (int i = 0; i < 20; i++)
        {
            enemyActive[i] = false;
            enemyTimer[i] = 0;
        }

        // Clouds and sun return to the same start positions that updateClouds and updateSun wrap
        // back to.
        cloudX[0] = -102;
        cloudX[1] = -58;
        cloudX[2] = -139;
        sunX = -23;
        sunY = 118;
        aimX = 0;
        aimY = 180;
        aimVelocity = 1;
        // Full health for the current upgrade, e.g. upgrade level 7 gives 415.
        castleHealth = maxGauge[upgradeLevel];
        brickFrame = -1;
        hitEffectFrame = -1;
        // First spawn at base ± jitter ms: the roll of 0..2 × jitter minus jitter gives 2000 to
        // 2400 ms on level 1.
        nextSpawnTime = (spawnBaseInterval[currentLevel - 1] + Math.abs(rng.nextInt()) % (2 * spawnJitter[currentLevel - 1] + 1)) - spawnJitter[currentLevel - 1];
        projectileFrame = -1;
        attackPhase = -1;
        // Setting 0 discards any triple shots left over from the previous level.
        tripleShotState = 0;
        tripleBarReveal = -1;
        catapultCharge = -1;
        catapultRelease = -1;
        castleGateFrame = -1;
        mineFrame = -1;
        blastFrame = -1;
        flameFrame = -1;
        rollerFrame = -1;
        gateState = -1;
    }

    /**
     * Draws the scene chosen by sceneState from the current fields and changes no game state. MIDP
     * anchors used here: 20 is TOP|LEFT, 17 TOP|HCENTER, 24 TOP|RIGHT, 6 VCENTER|LEFT, 36
     * BOTTOM|LEFT and 40 BOTTOM|RIGHT. Each clipped draw ends by restoring the full-screen clip
     * (0, -layoutTop, 176, screenHeight).
     */
    public static void paint(Graphics g)
    {
        if(sceneState == 1)
        {
            GameResources.fillBackground(g, 0);
            g.setColor(0xf37f28);
            // Scenes 1, 2 and 6 share this backdrop of field colour, land and castle.
            g.fillRect(0, 21, 176, 145);
            g.drawImage(GameResources.landImage, 0, 132, 20);
            g.drawImage(GameResources.castleImage, 138, 55, 20);
            // Only the part of the scroll left of slideOffset is drawn, so the scroll unrolls as
            // tick raises the offset; the right end cap is drawn at slideOffset to ride on that
            // edge.
            g.setClip(0, 75, slideOffset, 55);
            g.drawImage(GameResources.scrollImage, 0, 75, 20);
            g.clipRect(0, 95, slideOffset, 15);
            // levelCharImage holds one 15-px strip per level and is shifted up so that strip
            // currentLevel - 1 falls inside the 95..110 clip.
            g.drawImage(GameResources.levelCharImage, 88, 95 - 15 * (currentLevel - 1), 17);
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
            g.drawImage(GameResources.rightScrollImage, slideOffset, 75, 20);
        } else
        if(sceneState == 2)
        {
            // tick advances dialogIndex to the row length before the loading scene takes over,
            // and the host may paint between the -1 that the intro leaves and the first line.
            // Nothing is drawn for either index.
            if(dialogIndex == -1 || dialogIndex == dialogFrames[currentLevel - 1].length)
            {
                return;
            }
            GameResources.fillBackground(g, 0);
            g.setColor(0xf37f28);
            g.fillRect(0, 21, 176, 145);
            g.drawImage(GameResources.landImage, 0, 132, 20);
            g.drawImage(GameResources.castleImage, 138, 55, 20);
            g.drawImage(GameResources.dialogBoxImage, 2, 27, 20);
            g.setClip(3, 26, 30, 44);
            // headImage is a column of 44-px portrait bands; shifting it up by 44 times the
            // dialogFrames value brings the wanted band into the clip.
            g.drawImage(GameResources.headImage, 3, 26 - 44 * dialogFrames[currentLevel - 1][dialogIndex], 20);
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
            g.setColor(0);
            // Upper line centred vertically on y 42 and lower line on y 60, each raised by half
            // the font height.
            g.drawString(dialogLines[currentLevel - 1][dialogIndex].substring(0, 6), 102 - textWidth, 42 - GameResources.defaultFont.getHeight() / 2, 20);
            if(dialogLines[currentLevel - 1][dialogIndex].length() > 6)
            {
                g.drawString(dialogLines[currentLevel - 1][dialogIndex].substring(6), 102 - textWidth, 60 - GameResources.defaultFont.getHeight() / 2, 20);
            }
        } else
        if(sceneState == 6)
        {
            GameResources.fillBackground(g, 0);
            g.setColor(0xf37f28);
            g.fillRect(0, 21, 176, 145);
            g.drawImage(GameResources.landImage, 0, 132, 20);
            g.drawImage(GameResources.castleImage, 138, 55, 20);
            g.drawImage(GameResources.loadingImage, 0, 75, 20);
        } else
        if (sceneState == 7)
        {
            // Scene 7 draws only the loading image, with no backdrop.
            g.drawImage(GameResources.loadingImage, 0, 75, 20);
        } else
        if (sceneState == 3)
        {
            // Nothing is drawn while the play images have not been loaded.
            if(GameResources.landImage == null)
            {
                return;
            }
            // While shaking, everything drawn after this point is shifted sideways by shakeOffset
            // px.
            if(shakeOffset != 0)
            {
                g.translate(shakeOffset, 0);
            }
            // Draw order sets the depth: ground effects and the castle first, then clouds and HUD,
            // then the arrow and enemies over them, with the special overlays last.
            drawSky(g);
            drawMine(g);
            drawSpikeRollers(g);
            drawGate(g);
            drawCastle(g);
            drawArcher(g);
            drawClouds(g);
            if(!paused)
            {
                drawHud(g);
            }
            drawProjectile(g);
            drawEnemies(g);
            // -100 and the hold values up to -2 show the banner; 0 and above draw the rain itself.
            if(attackPhase < -1)
            {
                drawRainBanner(g);
            } else
            if(attackPhase >= 0)
            {
                drawArrows(g);
            }
            if(tripleShotState < 0)
            {
                drawTripleShotBar(g);
            }
            if(catapultCharge != -1 || catapultRelease != -1)
            {
                drawCatapult(g);
            }
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
            if(paused)
            {
                g.drawImage(GameResources.scrollImage, 0, 75, 20);
                g.drawImage(GameResources.pauseButtonImage, 73, 95, 20);
                // compactLayout swaps the two soft-key buttons between the bottom corners, as the
                // shop also does.
                if(GameResources.compactLayout)
                {
                    g.drawImage(GameResources.exitButtonImage, 174, 202, 40);
                    g.drawImage(GameResources.resumeButtonImage, 2, 202, 36);
                } else
                {
                    g.drawImage(GameResources.exitButtonImage, 2, 202, 36);
                    g.drawImage(GameResources.resumeButtonImage, 174, 202, 40);
                }
            }
        } else
        if(sceneState == 5)
        {
            drawShop(g);
        }
    }

    /**
     * Sky colour follows elapsedTime. The first 20 s use colour 0; after that, 20-s block n uses
     * colour n % 3, blending in from the previous colour in 60 steps over the block's first 2400
     * ms. At 21200 ms (block 1, step 30) red is 243 + (0 - 243) * 30 / 60 = 122. The step reaches
     * only 59 inside the blend, so the block's exact colour appears from 2400 ms on.
     */
    private static void drawSky(Graphics g)
    {
        GameResources.fillBackground(g, 0);
        // During the arrow rain the sky fill is skipped, so only the background fill lies behind
        // the land and sun.
        if(attackPhase != -1)
        {
            g.drawImage(GameResources.landImage, 0, 132, 20);
            g.drawImage(GameResources.sunImage, sunX, sunY, 20);
            return;
        }
        int i;
        if((i = elapsedTime / 20000) != 0)
        {
            int j = i % 3;
            int r;
            if((r = elapsedTime % 20000) < 2400)
            {
                int r1;
                int g1;
                int b1;
                int q = r / 40;
                // Blocks 3, 6 and so on wrap from colour 2 back to colour 0.
                if(j == 0)
                {
                    r1 = skyRed[2] + (skyRed[0] - skyRed[2]) * q / 60;
                    g1 = skyGreen[2] + (skyGreen[0] - skyGreen[2]) * q / 60;
                    b1 = skyBlue[2] + (skyBlue[0] - skyBlue[2]) * q / 60;
                } else
                {
                    r1 = skyRed[j - 1] + (skyRed[j] - skyRed[j - 1]) * q / 60;
                    g1 = skyGreen[j - 1] + (skyGreen[j] - skyGreen[j - 1]) * q / 60;
                    b1 = skyBlue[j - 1] + (skyBlue[j] - skyBlue[j - 1]) * q / 60;
                }
                g.setColor(r1, g1, b1);
            } else
            {
                g.setColor(skyRed[j], skyGreen[j], skyBlue[j]);
            }
        } else
        {
            g.setColor(skyRed[i], skyGreen[i], skyBlue[i]);
        }
        g.fillRect(0, 21, 176, 150);
        g.drawImage(GameResources.landImage, 0, 132, 20);
        g.drawImage(GameResources.sunImage, sunX, sunY, 20);
    }

    /**
     * Castle sprite by health: at least 60% of maxGauge draws the whole castle, 30% up to 60% the
     * hurt one, and below that the dead one; with a max of 415 the cutoffs are 249 and 124. Then
     * the falling brick and gate overlays are drawn over it.
     */
    private static void drawCastle(Graphics g)
    {
        if(castleHealth >= maxGauge[upgradeLevel] * 3 / 5)
        {
            g.drawImage(GameResources.castleImage, 138, 55, 20);
        } else
        if(castleHealth >= maxGauge[upgradeLevel] * 3 / 10 && castleHealth < maxGauge[upgradeLevel] * 3 / 5)
        {
            g.drawImage(GameResources.hurtCastleImage, 138, 55, 20);
        } else
        {
            g.drawImage(GameResources.deadCastleImage, 138, 55, 20);
        }
        if(brickFrame >= 0)
        {
            // Brick frames 0..8 show three positions for three ticks each, each a different 15-px
            // column of brickImage.
            if(brickFrame < 3)
            {
                g.setClip(134, 97, 15, 50);
                g.drawImage(GameResources.brickImage, 134, 97, 20);
            } else
            if(brickFrame < 6)
            {
                g.setClip(134, 89, 15, 50);
                g.drawImage(GameResources.brickImage, 134 - 15, 89, 20);
            } else
            if(brickFrame < 9)
            {
                g.setClip(134 - 3, 97 + 13, 15, 50);
                g.drawImage(GameResources.brickImage, 134 - 15 - 18, 97 + 13, 20);
            }
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
        if(castleGateFrame >= 0)
        {
            // The gate sprite goes upright (frames 0-1), half (2-3), flat, then half and upright
            // again. The flat stretch ends at 29, or at 246 while the rollers run, matching the
            // end counts of 33 and 250 in updateCastleGate.
            if(rollerFrame == -1) {
                if(castleGateFrame < 2)
                {
                    g.setClip(137 - 20, 96 + 35, 23, 41);
                    g.drawImage(GameResources.gateImage, 137 - 20, 96 + 35, 20);
                } else
                if(castleGateFrame < 4)
                {
                    g.setClip(137 - 20 - 20, 96 + 55, 43, 23);
                    g.drawImage(GameResources.gateImage, 74, 96 + 55, 20);
                } else
                if(castleGateFrame < 29)
                {
                    g.setClip(137 - 20 - 25, 96 + 79, 47, 5);
                    g.drawImage(GameResources.gateImage, 69, 96 + 56, 20);
                } else
                if(castleGateFrame < 31)
                {
                    g.setClip(137 - 20 - 20, 96 + 55, 43, 23);
                    g.drawImage(GameResources.gateImage, 74, 96 + 55, 20);
                } else
                if(castleGateFrame < 33)
                {
                    g.setClip(137 - 20, 96 + 35, 23, 41);
                    g.drawImage(GameResources.gateImage, 137 - 20, 96 + 35, 20);
                }
            } else
            if(castleGateFrame < 2)
            {
                g.setClip(137 - 20, 96 + 35, 23, 41);
                g.drawImage(GameResources.gateImage, 137 - 20, 96 + 35, 20);
            } else
            if(castleGateFrame < 4)
            {
                g.setClip(137 - 20 - 20, 96 + 55, 43, 23);
                g.drawImage(GameResources.gateImage, 74, 96 + 55, 20);
            } else
            if(castleGateFrame < 246)
            {
                g.setClip(137 - 20 - 25, 96 + 79, 47, 5);
                g.drawImage(GameResources.gateImage, 69, 96 + 56, 20);
            } else
            if(castleGateFrame < 248)
            {
                g.setClip(137 - 20 - 20, 96 + 55, 43, 23);
                g.drawImage(GameResources.gateImage, 74, 96 + 55, 20);
            } else
            if(castleGateFrame < 250)
            {
                g.setClip(137 - 20, 96 + 35, 23, 41);
                g.drawImage(GameResources.gateImage, 137 - 20, 96 + 35, 20);
            }
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
    }

    private static void drawArcher(Graphics g)
    {
        // Column 0 of manImage when idle, column 1 for frames 1..5 and column 2 for 6..10, each 27
        // px wide.
        if(archerFrame == 0)
        {
            g.setClip(138, 74, 27, 25);
            g.drawImage(GameResources.manImage, 138, 74, 20);
        } else
        if (archerFrame >= 1 && archerFrame <= 5)
        {
            g.setClip(138, 74, 27, 25);
            g.drawImage(GameResources.manImage, 138 - 27, 74, 20);
        } else
        if(archerFrame >= 6 && archerFrame <= 10)
        {
            g.setClip(138, 74, 27, 25);
            g.drawImage(GameResources.manImage, 138 - 54, 74, 20);
        }
        g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
    }

    private static void drawClouds(Graphics g)
    {
        // Each clip picks a band of the screen, and the image is drawn higher so a different strip
        // of cloudImage fills it. An anchor of 0 is treated as TOP|LEFT by MIDP. Clouds are hidden
        // during the arrow rain.
        if(attackPhase == -1)
        {
            g.setClip(cloudX[0], 25, 82, 18);
            g.drawImage(GameResources.cloudImage, cloudX[0], 25, 0);
            g.setClip(cloudX[1], 45, 82, 16);
            g.drawImage(GameResources.cloudImage, cloudX[1], 27, 0);
            g.setClip(cloudX[2], 55, 82, 14);
            g.drawImage(GameResources.cloudImage, cloudX[2], 21, 0);
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
    }

    /**
     * Draws the special icons, the use indicator, gold, health tiles, cursor and flag. Each icon
     * is a 13-px cell clipped from trickImage or darkTrickImage, with the image offset by 13 px
     * per column.
     */
    private static void drawHud(Graphics g)
    {
        // The switch icon blinks between columns 2 and 0 only when two or more specials are ready,
        // the same condition onKey needs for '*'.
        if (countReadyUnits() >= 2)
        {
            if(animFrame < 5)
            {
                g.setClip(0, 4, 13, 13);
                g.drawImage(GameResources.trickImage, 0 - 13 * 2, 4, 20);
            } else
            {
                g.setClip(0, 4, 13, 13);
                g.drawImage(GameResources.trickImage, 0, 4, 20);
            }
        } else
        {
            g.setClip(0, 4, 13, 13);
            g.drawImage(GameResources.darkTrickImage, 0, 4, 20);
        }
        // Six icons 8 px apart but 13 px wide, so they overlap; drawing from i = 5 down leaves the
        // leftmost on top. Position i shows special (selectedSlot + i) % 6, so the selected
        // special is leftmost, using column j + 4 when ready and darkTrickImage column j + 2
        // otherwise.
        for (int i = 5; i >= 0; i--)
        {
            g.setClip(16 + i * 8, 4, 13, 13);
            int j;
            if ((j = selectedSlot + i) >= 6)
            {
                j %= 6;
            }
            if(unitReady[j])
            {
                g.drawImage(GameResources.trickImage, (16 + i * 8) - 13 * (j + 4), 4, 20);
            } else
            {
                g.drawImage(GameResources.darkTrickImage, (16 + i * 8) - 13 * (j + 2), 4, 20);
            }
        }
        // Use indicator blinks when slot 0 is selected and ready, or when every effect is idle and
        // the selected special is ready, which follows onKey's test for '#'.
        if (selectedSlot == 0 && unitReady[0] || attackPhase == -1 && catapultRelease == -1 && catapultCharge == -1 && mineFrame == -1 && blastFrame == -1 && flameFrame == -1 && rollerFrame == -1 && gateState == -1 && unitReady[selectedSlot])
        {
            if(animFrame < 5)
            {
                g.setClip(72, 4, 13, 13);
                g.drawImage(GameResources.trickImage, 72 - 13, 4, 20);
            } else
            {
                g.setClip(72, 4, 13, 13);
                g.drawImage(GameResources.trickImage, 72 - 13 * 3, 4, 20);
            }
        } else
        {
            g.setClip(72, 4, 13, 13);
            g.drawImage(GameResources.darkTrickImage, 72 - 13, 4, 20);
        }
        g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        int shownGold;
        if ((shownGold = gold) >= 10000)
        {
            shownGold = 9999;
        }
        int digit;
        // Draws digits right to left, 14 px each starting from x 155. It stops after the most
        // significant digit, so no leading zeros appear, and zero gold still shows one digit. Gold
        // is capped at 9999, so the loop always breaks, leaving digit as the digit count minus one.
        for (digit = 0; digit < 4; digit++)
        {
            g.setClip((169 - 14 * (digit + 1)), 4, 14, 13);
            g.drawImage(GameResources.moneyCharImage, (169 - 14 * (digit + 1)) - 14 * (shownGold % 10), 4, 20);
            if ((shownGold /= 10) == 0)
            {
                break;
            }
        }

        g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        // Anchor 24 is TOP|RIGHT, so the coin ends 2 px left of the leftmost digit drawn.
        g.drawImage(GameResources.moneyImage, (167 - 14 * (digit + 1)), 0, 24);
        int healthPercent;
        // Health as a percentage, split into five tiles of 20% each. At 73 of 100: three full
        // tiles, the fourth clipped to 19 * 13 / 20 = 12 px, and the fifth dark. At 100% fullTiles
        // is 5 and no partial tile is drawn.
        int fullTiles = (healthPercent = 100 * castleHealth / maxGauge[upgradeLevel]) / 20;
        int partialPercent = healthPercent % 20;
        int tile;
        for (tile = 0; tile < fullTiles; tile++)
        {
            g.drawImage(GameResources.tileImage, 10 + tile * 21, 183, 20);
        }

        if (tile < 5)
        {
            g.drawImage(GameResources.darkTileImage, 10 + tile * 21, 183, 20);
            g.setClip(10 + tile * 21, 183, 19 * partialPercent / 20, 19);
            g.drawImage(GameResources.tileImage, 10 + tile * 21, 183, 20);
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
        // Skips the tile just drawn as partial. When fullTiles is 5 this moves past 5, and the
        // last loop draws nothing.
        tile++;
        for (; tile < 5; tile++)
        {
            g.drawImage(GameResources.darkTileImage, 10 + tile * 21, 183, 20);
        }

        g.drawImage(GameResources.curImage, aimX, aimY, 20);
        g.drawImage(GameResources.flagImage, 135, 183, 20);
    }

    /**
     * From frame 10 on during a triple shot, two copies spread sideways by (frame - 9) * 2 px,
     * reaching 18 px on the last drawn frame; the landing test in updateProjectile uses 20 px at
     * frame 19.
     */
    private static void drawProjectile(Graphics g)
    {
        if (projectileFrame != -1)
        {
            g.setClip(projectileX, projectileY, 16, 13);
            g.drawImage(GameResources.arrowImage, projectileX - 16 * projectileFrames[projectileFrame], projectileY, 20);
            if (tripleShotState > 0 && tripleShotState != 21 && projectileFrame >= 10)
            {
                g.setClip(projectileX + ((projectileFrame - 9) * 2), projectileY, 16, 13);
                g.drawImage(GameResources.arrowImage, (projectileX + ((projectileFrame - 9) * 2)) - 16 * projectileFrames[projectileFrame], projectileY, 20);
                g.setClip(projectileX - (((projectileFrame - 9) * 2)), projectileY, 16, 13);
                g.drawImage(GameResources.arrowImage, (projectileX - (((projectileFrame - 9) * 2))) - 16 * projectileFrames[projectileFrame], projectileY, 20);
            }

            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
    }

    /**
     * Draws the splash first, then every active enemy as one frame of its type's sprite strip. The
     * clip is one frame with the feet at y 177, and the strip shifts left by enemyState frames, so
     * states 0..4 are also the column numbers.
     */
    private static void drawEnemies(Graphics g)
    {
        if(hitEffectFrame != -1)
        {
            g.setClip(hitEffectX, hitEffectY, 11, 17);
            if(hitEffectFrame < 3)
            {
                g.drawImage(GameResources.bloodImage, hitEffectX, hitEffectY, 6);
            } else
            {
                g.drawImage(GameResources.bloodImage, hitEffectX - 11, hitEffectY, 6);
            }
        }
        for(int k = 0; k < 20; k++)
        {
            if(enemyActive[k])
            {
                g.setClip(enemyX[k], 177 - typeHeight[enemyType[k]], typeWidth[enemyType[k]], typeHeight[enemyType[k]]);
                g.drawImage(GameResources.enemyImages[enemyType[k]], enemyX[k] - enemyState[k] * typeWidth[enemyType[k]], 177 - typeHeight[enemyType[k]], 20);
            }
        }
        g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
    }

    private static void drawArrows(Graphics g)
    {
        // The three arrow sizes share arrowRainImage at x offsets 0, 21 and 35. Each is also
        // clipped to the field y 21..170, so arrows starting above it stay hidden until they
        // enter.
        for(int k = 0; k < 50; k++)
        {
            if(arrowActive[k])
            {
                if(arrowKind[k] == 0)
                {
                    g.setClip(arrowX[k], arrowY[k], 21, 20);
                    g.clipRect(0, 21, 176, 150);
                    g.drawImage(GameResources.arrowRainImage, arrowX[k], arrowY[k], 20);
                }
                if(arrowKind[k] == 1)
                {
                    g.setClip(arrowX[k], arrowY[k], 14, 13);
                    g.clipRect(0, 21, 176, 150);
                    g.drawImage(GameResources.arrowRainImage, arrowX[k] - 21, arrowY[k], 20);
                }
                if(arrowKind[k] == 2)
                {
                    g.setClip(arrowX[k], arrowY[k], 13, 13);
                    g.clipRect(0, 21, 176, 150);
                    g.drawImage(GameResources.arrowRainImage, arrowX[k] - 35, arrowY[k], 20);
                }
            }
        }

        // Smoke uses 37-px columns of arrowRainBombImage, chosen by smokeFrame.
        for(int l = 0; l < 50; l++)
        {
            if(smokeActive[l])
            {
                g.setClip(smokeX[l], smokeY[l], 37, 34);
                g.drawImage(GameResources.arrowRainBombImage, smokeX[l] - smokeFrame[l] * 37, smokeY[l], 20);
            }
        }
        g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
    }

    /**
     * While the halves slide, the left copy fills 2-px strips at y 50, 54, ... and the right copy
     * strips at 52, 56, ..., so they interleave into the whole banner once both offsets reach 0.
     */
    private static void drawRainBanner(Graphics g)
    {
        if (attackPhase == -100)
        {
            for(int k = 0; k < 13; k++)
            {
                g.setClip(bannerLeftX, 50 + (k * 4), 176, 2);
                g.drawImage(GameResources.arrowRainPicImage, bannerLeftX, 50, 20);
            }
            for(int l = 0; l < 14; l++)
            {
                g.setClip(bannerRightX, 52 + (l * 4), 176, 2);
                g.drawImage(GameResources.arrowRainPicImage, bannerRightX, 50, 20);
            }
        } else
        {
            g.drawImage(GameResources.arrowRainPicImage, 0, 50, 20);
        }
    }

    private static void drawTripleShotBar(Graphics g)
    {
        // Opens outward from y 78 by tripleBarReveal px in each direction. Past 28 the whole bar is
        // shown.
        if(tripleBarReveal <= 28)
        {
            g.setClip(0, 78 - tripleBarReveal, 176, tripleBarReveal * 2);
        }
        g.drawImage(GameResources.threeArrBarImage, 0, 50, 20);
        g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
    }

    /**
     * The charge bar opens from x 88 by 5 px on each side per tick; past 18 the clip is dropped,
     * since 10 × 18 = 180 already exceeds the 176-px screen. During the release, godHandImage
     * shows column release / 5 (32 px each), so columns 0..2 over its 15 ticks.
     */
    private static void drawCatapult(Graphics g)
    {
        if(catapultCharge >= 0)
        {
            if(catapultCharge <= 18)
            {
                g.setClip(88 - catapultCharge * 5, 50, 10 * catapultCharge, 57);
            }
            g.drawImage(GameResources.godHandBarImage, 0, 50, 20);
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
        if(catapultRelease >= 0)
        {
            g.setClip(132, 110, 32, 65);
            g.drawImage(GameResources.godHandImage, 132 - catapultRelease / 5 * 32, 110, 20);
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
    }

    private static void drawMine(Graphics g)
    {
        if (mineFrame >= 0)
        {
            g.setClip(mineX, 176 - 13, 13, 13);
            // Cycles four 13-px frames of mineImage by mineFrame % 4 as it rolls.
            g.drawImage(GameResources.mineImage, mineX - 13 * (mineFrame % 4), 176 - 13, 20);
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
        if (blastFrame >= 0)
        {
            // Explosion: three frames of 3 ticks each, over blastFrame 0..8.
            if(blastFrame / 3 % 3 == 0)
            {
                g.setClip(78, 176 - 19, 18, 18);
                g.drawImage(GameResources.mineBombImage, 78, 176 - 36, 20);
            } else
            if(blastFrame / 3 % 3 == 1)
            {
                g.setClip(78, 176 - 32, 35, 31);
                g.drawImage(GameResources.mineBombImage, 78 - 18, 176 - 36, 20);
            } else
            if(blastFrame / 3 % 3 == 2)
            {
                g.setClip(78, 176 - 36, 42, 35);
                g.drawImage(GameResources.mineBombImage, 78 - 53, 176 - 36, 20);
            }
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
        if (flameFrame >= 0)
        {
            // Four 13-px flame columns around x 77: the inner two burn for frames 0..116 and the
            // outer two for 3..119. Each takes its sprite column from a different offset mod 3, so
            // neighbouring columns flicker out of step.
            if (flameFrame >= 0 && flameFrame <= 116)
            {
                g.setClip(78 - 1, 176 - 31, 13, 31);
                g.drawImage(GameResources.mineFireImage, 78 - 1 - 13 * ((flameFrame + 1) % 3), 176 - 31, 20);
                g.setClip(78 - 1 + 13, 176 - 31, 13, 31);
                g.drawImage(GameResources.mineFireImage, 78 - 1 + 13 - 13 * (flameFrame % 3), 176 - 31, 20);
            }
            if (flameFrame >= 3 && flameFrame <= 119)
            {
                g.setClip(78 - 1 - 13, 176 - 31, 13, 31);
                g.drawImage(GameResources.mineFireImage, 78 - 1 - 13 - 13 * ((flameFrame + 2) % 3), 176 - 31, 20);
                g.setClip(78 - 1 + 13 + 13, 176 - 31, 13, 31);
                g.drawImage(GameResources.mineFireImage, 78 - 1 + 13 + 13 - 13 * (flameFrame % 3), 176 - 31, 20);
            }
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
    }

    private static void drawSpikeRollers(Graphics g)
    {
        if(rollerFrame != -1)
        {
            // All nine rollers share one two-frame animation that switches every 5 ticks.
            for(int k = 0; k < 9; k++)
            {
                g.setClip(rollerX[k], 150, 37, 27);
                g.drawImage(GameResources.spareManImage, rollerX[k] - 37 * (rollerFrame / 5 % 2), 150, 20);
            }

            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
    }

    private static void drawGate(Graphics g)
    {
        if(gateState != -1)
        {
            // While retracting, the 27-px frame at offset 27 is drawn; while active, two 18-px
            // frames alternate every 5 ticks.
            if(gateState < -1)
            {
                g.setClip(gateX, 150, 27, 26);
                g.drawImage(GameResources.shieldManImage, gateX - 27, 150, 20);
            } else
            if(gateState / 5 % 2 == 0)
            {
                g.setClip(gateX, 150, 18, 26);
                g.drawImage(GameResources.shieldManImage, gateX, 150, 20);
            } else
            {
                g.setClip(gateX, 150, 18, 26);
                g.drawImage(GameResources.shieldManImage, gateX - 18, 150, 20);
            }

            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        }
    }

    /**
     * Draws the shop: the upgrade line, the 3 × 2 grid of specials, the cursors, and a footer with
     * gold, price and max health. On row 0 the footer shows the upgrade cost and the max health
     * after buying; on rows 1 and 2 it shows the special's price and the current max.
     */
    private static void drawShop(Graphics g)
    {
        GameResources.fillBackground(g, 0);
        g.drawImage(GameResources.commonBackImage, 0, 0, 20);
        g.drawImage(GameResources.supplyBackImage, 2, 3, 20);
        // At the cap, the label and digits come from other regions of supplyCharImage, with the
        // digits one 13-px band lower. Levels 8, 9 and 10 have their own digit layouts, and other
        // levels pick a 7-px digit column by upgradeLevel + 2.
        if (upgradeLevel == upgradeCap[currentLevel - 1])
        {
            g.setClip(31, 80, 25, 13);
            g.drawImage(GameResources.supplyCharImage, -39, 80 - 13, 20);
            if(upgradeLevel == 8)
            {
                g.setClip(95, 80, 11, 13);
                g.drawImage(GameResources.supplyCharImage, 21, 80 - 26, 20);
                g.setClip(108, 81, 5, 10);
                g.drawImage(GameResources.supplyCharImage, 100, 81 - 26, 20);
                g.setClip(115, 81, 7, 10);
                g.drawImage(GameResources.supplyCharImage, 115, 81 - 26, 20);
                g.setClip(124, 80, 13, 12);
                g.drawImage(GameResources.supplyCharImage, 39, 80 - 26, 20);
            } else
            if(upgradeLevel == 9)
            {
                g.setClip(96, 80, 11, 13);
                g.drawImage(GameResources.supplyCharImage, 22, 80 - 26, 20);
                g.setClip(109, 81, 5, 10);
                g.drawImage(GameResources.supplyCharImage, 101, 81 - 26, 20);
                g.setClip(116, 81, 5, 10);
                g.drawImage(GameResources.supplyCharImage, 108, 81 - 26, 20);
                g.setClip(123, 80, 13, 12);
                g.drawImage(GameResources.supplyCharImage, 38, 80 - 26, 20);
            } else
            if(upgradeLevel == 10)
            {
                g.setClip(95, 80, 11, 13);
                g.drawImage(GameResources.supplyCharImage, 21, 80 - 26, 20);
                g.setClip(108, 81, 5, 10);
                g.drawImage(GameResources.supplyCharImage, 100, 81 - 26, 20);
                g.setClip(115, 81, 7, 10);
                g.drawImage(GameResources.supplyCharImage, 101, 81 - 26, 20);
                g.setClip(124, 80, 13, 12);
                g.drawImage(GameResources.supplyCharImage, 39, 80 - 26, 20);
            } else
            {
                g.setClip(99, 80, 11, 13);
                g.drawImage(GameResources.supplyCharImage, 99 - 74, 80 - 26, 20);
                g.setClip(112, 81, 7, 10);
                g.drawImage(GameResources.supplyCharImage, 112 - 7 * (upgradeLevel + 2), 81 - 26, 20);
                g.setClip(121, 80, 13, 12);
                g.drawImage(GameResources.supplyCharImage, 36, 80 - 26, 20);
            }
        } else
        {
            g.setClip(31, 80, 25, 13);
            g.drawImage(GameResources.supplyCharImage, 31, 80, 20);
            if(upgradeLevel == 8)
            {
                g.setClip(95, 80, 11, 13);
                g.drawImage(GameResources.supplyCharImage, 21, 80, 20);
                g.setClip(108, 81, 5, 10);
                g.drawImage(GameResources.supplyCharImage, 100, 81 - 13, 20);
                g.setClip(115, 81, 7, 10);
                g.drawImage(GameResources.supplyCharImage, 115, 81 - 13, 20);
                g.setClip(124, 80, 13, 12);
                g.drawImage(GameResources.supplyCharImage, 39, 80, 20);
            } else
            if(upgradeLevel == 9)
            {
                g.setClip(96, 80, 11, 13);
                g.drawImage(GameResources.supplyCharImage, 22, 80, 20);
                g.setClip(109, 81, 5, 10);
                g.drawImage(GameResources.supplyCharImage, 101, 81 - 13, 20);
                g.setClip(116, 81, 5, 10);
                g.drawImage(GameResources.supplyCharImage, 108, 81 - 13, 20);
                g.setClip(123, 80, 13, 12);
                g.drawImage(GameResources.supplyCharImage, 38, 80, 20);
            } else
            {
                g.setClip(99, 80, 11, 13);
                g.drawImage(GameResources.supplyCharImage, 99 - 74, 80, 20);
                g.setClip(112, 81, 7, 10);
                g.drawImage(GameResources.supplyCharImage, 112 - 7 * (upgradeLevel + 2), 81 - 13, 20);
                g.setClip(121, 80, 13, 12);
                g.drawImage(GameResources.supplyCharImage, 36, 80, 20);
            }
        }
        g.setClip(31, 107, 25, 13);
        g.drawImage(GameResources.supplyCharImage, 31 - 25, 107, 20);
        g.setClip(31, 134, 24, 13);
        g.drawImage(GameResources.supplyCharImage, 31 - 50, 134, 20);
        // Specials sit on a grid with cells 30 px apart across and 28 px down. Owned ones are
        // drawn dark here, the reverse of the HUD.
        for(int k = 0; k < 6; k++)
        {
            g.setClip(80 + k % 3 * 30, 107 + k / 3 * 28, 13, 13);
            if(unitReady[k])
            {
                g.drawImage(GameResources.darkTrickImage, (80 + k % 3 * 30) - 13 * (k + 2), 107 + k / 3 * 28, 20);
            } else
            {
                g.drawImage(GameResources.trickImage, (80 + k % 3 * 30) - 13 * (k + 4), 107 + k / 3 * 28, 20);
            }
        }
        g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        g.drawImage(GameResources.helmetImage, 9, 79 + 27 * shopRow, 20);
        if(shopRow == 1)
        {
            g.drawImage(GameResources.rightCursorImage, 68 + 30 * shopColumn, 105, 20);
        } else
        if (shopRow == 2)
        {
            g.drawImage(GameResources.rightCursorImage, 68 + 30 * shopColumn, 132, 20);
        }
        g.drawImage(GameResources.tileImage, 8, 157, 20);
        if(shopRow == 0)
        {
            g.drawImage(GameResources.levelUpImage, 54, 161, 20);
            int width;
            // drawNumber is passed true when gold is short of the price, and its return value
            // times 7 places the coin icon to the left of the gold.
            if(gold >= upgradeCosts[upgradeLevel])
            {
                width = GameResources.drawNumber(g, gold, 126, 162, false);
            } else
            {
                width = GameResources.drawNumber(g, gold, 126, 162, true);
            }
            g.setClip(102 - width * 7, 157, 21, 19);
            g.drawImage(GameResources.moneyImage, 102 - width * 7, 157, 20);
            if(upgradeCosts[upgradeLevel] < 1000)
            {
                // Four-digit costs are drawn at x 170 instead of 163.
                GameResources.drawNumber(g, upgradeCosts[upgradeLevel], 163, 162, false);
            } else
            {
                GameResources.drawNumber(g, upgradeCosts[upgradeLevel], 170, 162, false);
            }
            g.setClip(130, 166, 8, 3);
            g.drawImage(GameResources.supplyCharImage, 130, 166 - 23, 20);
            GameResources.drawNumber(g, maxGauge[upgradeLevel + 1], 51, 162, false);
        } else
        {
            int width;
            // Cost of the special under the cursor, at index shopColumn + 3 * (shopRow - 1).
            if(gold >= recruitCosts[shopColumn + (shopRow - 1) * 3])
            {
                width = GameResources.drawNumber(g, gold, 126, 162, false);
            } else
            {
                width = GameResources.drawNumber(g, gold, 126, 162, true);
            }
            g.setClip(102 - width * 7, 157, 21, 19);
            g.drawImage(GameResources.moneyImage, 102 - width * 7, 157, 20);
            GameResources.drawNumber(g, recruitCosts[shopColumn + (shopRow - 1) * 3], 163, 162, false);
            g.setClip(130, 166, 8, 3);
            g.drawImage(GameResources.supplyCharImage, 130, 166 - 23, 20);
            GameResources.drawNumber(g, maxGauge[upgradeLevel], 51, 162, false);
        }

        g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        if (GameResources.compactLayout)
        {
            g.drawImage(GameResources.purchaseButtonImage, 10, 185, 20);
            g.drawImage(GameResources.goAwayButtonImage, 136, 185, 20);
        } else
        {
            g.drawImage(GameResources.purchaseButtonImage, 136, 185, 20);
            g.drawImage(GameResources.goAwayButtonImage, 10, 185, 20);
        }
    }

    /**
     * Advances the current scene one step and then calls GameResources.waitFrame with 40 ms for
     * most steps, 2 s when the scroll finishes and 1 s per dialog line. Scenes run 1 scroll → 2
     * dialog → 6 loading → 3 play → 5 shop or the end screen → back to 1, while 7 hands control to
     * the menu.
     */
    public static void tick()
    {
        if (sceneState == 1)
        {
            // Starting from 6, 55 ticks bring the scroll to 169.
            slideOffset += 3;
            if(slideOffset >= 169)
            {
                slideOffset = 169;
                GameResources.waitFrame(2000L);
                sceneState = 2;
                dialogIndex = -1;
            } else
            {
                GameResources.waitFrame(40L);
            }
        } else
        if (sceneState == 2)
        {
            // One dialog line per second. When the index passes the last line, the loading image
            // is loaded and the loading scene starts.
            dialogIndex++;
            if(dialogIndex == dialogFrames[currentLevel - 1].length)
            {
                GameResources.loadLoadingImage();
                sceneState = 6;
            }
            GameResources.waitFrame(1000L);
        } else
        if(sceneState == 6)
        {
            // Loading step: set up the level, reset the round timer and round count in MainCanvas,
            // swap the level images for the play images, then start play.
            initLevel();
            MainCanvas.startTime = System.currentTimeMillis();
            MainCanvas.totalRounds = 0;
            GameResources.releaseLevelImages();
            GameResources.releaseLoadingImage();
            GameResources.loadGameImages();
            sceneState = 3;
        } else
        if (sceneState == 7)
        {
            // Leaving play: swap to menu images, save scores, play music 0 and give control to the
            // menu at state 3.
            GameResources.releaseGameImages();
            GameResources.loadMenuImages();
            GameResources.saveScores();
            GameResources.playMusic(0);
            GameResources.releaseLoadingImage();
            MenuScreen.state = 3;
            MainCanvas.screen = 1;
        } else
        if (sceneState == 3)
        {
            // Pause freezes everything, including elapsedTime.
            if(paused)
            {
                GameResources.waitFrame(40L);
                return;
            }
            // Level time is up: level 3 ends with the end screen and its music, level 6 goes
            // straight to the next level's scroll, and other levels open the shop with music 1.
            if (elapsedTime >= stageDurations[currentLevel - 1] * 1000)
            {
                if (currentLevel == 3)
                {
                    GameResources.playMusic(6);
                    GameResources.releaseGameImages();
                    GameResources.loadEndImages();
                    MainCanvas.screen = 1;
                    MenuScreen.state = 10;
                } else
                if (currentLevel == 3 || currentLevel == 6)
                {
                    currentLevel++;
                    slideOffset = 6;
                    GameResources.releaseGameImages();
                    GameResources.loadLevelImages();
                    GameResources.playMusic(musicIds[currentLevel - 1]);
                    sceneState = 1;
                } else
                {
                    GameResources.releaseGameImages();
                    GameResources.loadShopImages();
                    GameResources.playMusic(1);
                    sceneState = 5;
                }
            }
            // The arrow rain lets play keep running, but the banner, the triple-shot bar and the
            // catapult charge return right after their own update. That freezes the clock, enemies
            // and spawning until they finish.
            if (attackPhase >= 0)
            {
                updateAttack();
            } else
            if (attackPhase <= -2)
            {
                updateRainBanner();
            }
            if (tripleShotState < 0)
            {
                updateTripleShot();
            }
            if(catapultCharge != -1)
            {
                updateCatapult();
            }
            if (attackPhase < -1 || tripleShotState < 0 || catapultCharge != -1)
            {
                GameResources.waitFrame(40L);
                return;
            }
            // Effects that kill enemies update before updateEnemies moves them, the arrow lands
            // after enemies have moved, and spawning comes last, so a new enemy first moves on the
            // next tick.
            elapsedTime += 40;
            updateMine();
            updateSpikeRollers();
            updateGate();
            updateShake();
            updateBrick();
            updateSun();
            updateClouds();
            updateAim();
            updateCastleGate();
            updateArcher();
            updateEnemies();
            updateProjectile();
            updateAnimFrame();
            spawnEnemy();
            GameResources.waitFrame(40L);
        } else
        if (sceneState == 5)
        {
            GameResources.waitFrame(40L);
        }
    }

    /**
     * One step of the arrow rain, attackPhase 0..200. At phase 10, and again at 200, every living
     * enemy dies with its reward. Up to phase 180, every 10th phase puts an arrow of random size
     * at each of the eight spawn points, and every even phase from 10 to 190 adds a smoke puff. At
     * 200 the rain ends, returns to idle and releases its images.
     */
    private static void updateAttack()
    {
        if (attackPhase == 10)
        {
            for (int k = 0; k < 20; k++)
            {
                if (!enemyActive[k] || enemyState[k] == 4)
                {
                    continue;
                }
                enemyState[k] = 4;
                enemyTimer[k] = 0;
                if ((enemyX[k] + typeWidth[enemyType[k]]) < 73)
                {
                    gold += typeReward[enemyType[k]];
                } else
                {
                    gold += 3 * typeReward[enemyType[k]] / 2;
                }
            }

        }
        for (int l = 0; l < 50; l++)
        {
            if (!arrowActive[l])
            {
                continue;
            }
            // Arrows fly down and to the left at 45°, larger ones faster: 10, 8 or 6 px on each
            // axis per tick.
            if (arrowKind[l] == 0)
            {
                arrowX[l] -= 10;
                arrowY[l] += 10;
            } else
            if (arrowKind[l] == 1)
            {
                arrowX[l] -= 8;
                arrowY[l] += 8;
            } else
            if (arrowKind[l] == 2)
            {
                arrowX[l] -= 6;
                arrowY[l] += 6;
            }
            // An arrow is freed once it reaches the ground line at y 170 or passes its own width
            // beyond the left edge.
            if (arrowY[l] >= 170 || arrowX[l] <= -21)
            {
                arrowActive[l] = false;
            }
        }

        for (int i1 = 0; i1 < 50; i1++)
        {
            if (smokeActive[i1])
            {
                if (smokeFrame[i1] == 4)
                {
                    smokeActive[i1] = false;
                } else
                {
                    smokeFrame[i1]++;
                }
            }
        }

        if (attackPhase == 200)
        {
            for (int j1 = 0; j1 < 20; j1++)
            {
                if (!enemyActive[j1] || enemyState[j1] == 4)
                {
                    continue;
                }
                enemyState[j1] = 4;
                enemyTimer[j1] = 0;
                if ((enemyX[j1] + typeWidth[enemyType[j1]]) < 73)
                {
                    gold += typeReward[enemyType[j1]];
                } else
                {
                    gold += 3 * typeReward[enemyType[j1]] / 2;
                }
            }
            attackPhase = -1;
            GameResources.releaseRainImages();
            return;
        }
        if (attackPhase <= 180 && attackPhase % 10 == 0)
        {
            for (int k1 = 0; k1 < 8; k1++)
            {
                int b;
                // With all 50 slots in use, that arrow is simply skipped.
                if ((b = allocArrow()) == -1)
                {
                    continue;
                }
                arrowKind[b] = Math.abs(rng.nextInt()) % 3;
                arrowX[b] = arrowSpawnX[k1];
                arrowY[b] = arrowSpawnY[k1];
            }
        }
        int t;
        if (attackPhase >= 10 && attackPhase <= 190 && attackPhase % 2 == 0 && (t = allocSmoke()) != -1)
        {
            smokeFrame[t] = 0;
            smokeY[t] = 141;
            // Puffs appear at a random x from -20 to 129, on y 141.
            smokeX[t] = Math.abs(rng.nextInt()) % 150 - 20;
        }
        attackPhase++;
    }

    /**
     * Slides both banner halves 25 px per tick, clamped at 0, so from ±176 they meet in 8 ticks.
     * Once they meet during phase -100, the hold starts at -26 and counts up one per tick, jumping
     * from -1 straight to 0 so the rain starts without passing through the idle value.
     */
    private static void updateRainBanner()
    {
        if(bannerLeftX < 0)
        {
            bannerLeftX += 25;
            if(bannerLeftX > 0)
            {
                bannerLeftX = 0;
            }
        }
        if(bannerRightX > 0)
        {
            bannerRightX -= 25;
            if(bannerRightX < 0)
            {
                bannerRightX = 0;
            }
        }
        if(attackPhase == -100 && bannerLeftX == 0 && bannerRightX == 0)
        {
            attackPhase = -26;
        }
        if(attackPhase <= -2 && attackPhase != -100)
        {
            attackPhase++;
            if(attackPhase == -1)
            {
                attackPhase = 0;
            }
        }
    }

    /**
     * Claims the first free arrow slot and marks it active, or returns -1 when all 50 slots are in
     * use.
     */
    private static int allocArrow()
    {
        for(int i = 0; i < 50; i++)
        {
            if(!arrowActive[i])
            {
                arrowActive[i] = true;
                return i;
            }
        }
        return -1;
    }

    /**
     * Claims the first free smoke slot and marks it active, or returns -1 when all 50 slots are in
     * use.
     */
    private static int allocSmoke()
    {
        for(int i = 0; i < 50; i++)
        {
            if(!smokeActive[i])
            {
                smokeActive[i] = true;
                return i;
            }
        }
        return -1;
    }

    /**
     * The bar reveal comes first (10 ticks to reach 30). Then tripleShotState counts from -26 up to
     * -1 over 25 ticks, the bar image is released, and tripleShotState becomes 21.
     */
    private static void updateTripleShot()
    {
        // Reveal steps 0, 3, ..., 27, 30; 30 passes the 28 test, so the bar is then drawn whole.
        if(tripleBarReveal < 28)
        {
            tripleBarReveal += 3;
        } else
        {
            if (tripleShotState < -1)
            {
                tripleShotState++;
                return;
            }
            if(tripleShotState == -1)
            {
                GameResources.releaseBarImage();
                tripleShotState = 21;
            }
        }
    }

    /**
     * Charge counts 0..30; then the release runs 15 ticks and refills castleHealth to
     * maxGauge[upgradeLevel]. The value -2 marks the charge as done while keeping catapultCharge
     * non-idle, so tick keeps play frozen and '#' stays blocked until both counters reset to -1.
     */
    private static void updateCatapult()
    {
        if(catapultCharge >= 0 && catapultCharge < 30)
        {
            catapultCharge++;
        } else
        if(catapultCharge == 30)
        {
            catapultRelease = 0;
            catapultCharge = -2;
        }
        // Runs in the same call that set it to 0, so the first release value drawn is 1.
        if(catapultRelease >= 0)
        {
            catapultRelease++;
            if(catapultRelease == 15)
            {
                castleHealth = maxGauge[upgradeLevel];
                catapultRelease = -1;
                catapultCharge = -1;
                GameResources.releaseGodHandImages();
            }
        }
    }

    /**
     * The mine moves 3 px per tick from 146. Once it reaches 78 (23 ticks), it starts both the
     * explosion and the 125-tick fire.
     */
    private static void updateMine()
    {
        if (mineFrame >= 0)
        {
            mineFrame++;
            mineX -= 3;
            if (mineX <= 78)
            {
                mineFrame = -1;
                // Flame and blast start together where the mine stops; the flame keeps killing for
                // 125 ticks.
                flameFrame = 0;
                blastFrame = 0;
            }
        }
        if(blastFrame >= 0)
        {
            blastFrame++;
            if(blastFrame == 9)
            {
                blastFrame = -1;
            }
        }
        if (flameFrame >= 0)
        {
            flameFrame++;
            // Every tick, the fire kills each living enemy whose hit span overlaps x 77..102.
            for (int k = 0; k < 20; k++)
            {
                if (!enemyActive[k] || enemyState[k] == 4 || !GameResources.overlaps(enemyX[k] + typeHitLeft[enemyType[k]], enemyX[k] + typeHitRight[enemyType[k]], 77, 102))
                {
                    continue;
                }
                enemyState[k] = 4;
                enemyTimer[k] = 0;
                if ((enemyX[k] + typeWidth[enemyType[k]]) < 73)
                {
                    gold += typeReward[enemyType[k]];
                } else
                {
                    gold += 3 * typeReward[enemyType[k]] / 2;
                }
            }

            if(flameFrame == 125)
            {
                flameFrame = -1;
                GameResources.releaseMineImages();
            }
        }
    }

    /**
     * Moves all nine rollers 2 px left per tick, after killing any living enemy whose full sprite
     * width spans the x of roller 0, 3 or 6. The run ends once the last roller is 37 px past the
     * left edge, which from 530 takes 284 moves.
     */
    private static void updateSpikeRollers()
    {
        if(rollerFrame != -1)
        {
            if(rollerX[8] <= -37)
            {
                rollerFrame = -1;
                GameResources.releaseSpareManImages();
            } else
            {
                for(int k = 0; k < 20; k++)
                {
                    if(!enemyActive[k])
                    {
                        continue;
                    }
                    // Uses the whole sprite width rather than the hit span, so rollers reach
                    // further than arrows and fire.
                    if(enemyX[k] <= rollerX[0] && enemyX[k] + typeWidth[enemyType[k]] >= rollerX[0] || enemyX[k] <= rollerX[3] && enemyX[k] + typeWidth[enemyType[k]] >= rollerX[3] || enemyX[k] <= rollerX[6] && enemyX[k] + typeWidth[enemyType[k]] >= rollerX[6])
                    {
                        if(enemyState[k] == 4)
                        {
                            continue;
                        }
                        enemyState[k] = 4;
                        enemyTimer[k] = 0;
                        if((enemyX[k] + typeWidth[enemyType[k]]) < 73)
                        {
                            gold += typeReward[enemyType[k]];
                        } else
                        {
                            gold += 3 * typeReward[enemyType[k]] / 2;
                        }
                    }
                }

                for(int l = 0; l < 9; l++)
                {
                    rollerX[l] -= 2;
                }

                rollerFrame++;
            }
        }
    }

    /**
     * Runs the gate. It moves left 2 px per tick from x 150 and stops for good once an enemy's hit
     * span covers gateX, which sets gateBlocked for updateEnemies. After 125 ticks it counts from
     * -2 down to -9, then goes idle, clears gateBlocked and releases its images. Walking off the
     * left edge first sends it idle at once.
     */
    private static void updateGate()
    {
        if(gateState == -1)
        {
            return;
        }
        if(gateState < 0)
        {
            gateState--;
            if(gateState == -9)
            {
                gateState = -1;
                gateBlocked = false;
                GameResources.releaseShieldImages();
            }
        } else
        {
            gateState++;
            // A blocked gate still counts toward the 125.
            if(gateState == 125)
            {
                gateState = -2;
            }
            if (!gateBlocked)
            {
                gateX -= 2;
                if (gateX + 17 < 0)
                {
                    gateState = -1;
                    gateBlocked = false;
                } else
                {

                    for(int k = 0; k < 20; k++)
                    {
                        // Dying enemies block it too, since only enemyActive is tested.
                        if(enemyActive[k] && enemyX[k] + typeHitRight[enemyType[k]] >= gateX && enemyX[k] + typeHitLeft[enemyType[k]] <= gateX)
                        {
                            gateBlocked = true;
                            break;
                        }
                    }

                }
            }
        }
    }

    private static void updateSun()
    {
        // Moves the sun once per second, from second 10 to 59 of each minute; 1000 ms is a whole
        // number of 40 ms ticks. The index runs 0..49, so sunArcOffsets needs exactly 50 entries.
        // 50 steps of 4 px take x from -23 to 177, so the last step sends the sun back to its
        // start.
        if(elapsedTime % 60000 >= 10000 && elapsedTime % 1000 == 0)
        {
            sunX += 4;
            sunY += sunArcOffsets[(elapsedTime % 60000 - 10000) / 1000];
            if(sunX >= 176)
            {
                sunX = -23;
                sunY = 118;
            }
        }
    }

    private static void updateClouds()
    {
        // Each cloud moves exactly 1 px per tick from its start, so the equality test against 176,
        // the screen width, always hits.
        cloudX[0]++;
        cloudX[1]++;
        cloudX[2]++;
        if (cloudX[0] == 176)
        {
            cloudX[0] = -102;
        }
        if (cloudX[1] == 176)
        {
            cloudX[1] = -58;
        }
        if (cloudX[2] == 176)
        {
            cloudX[2] = -139;
        }

    }

    /**
     * Hitting either end clamps the cursor and reverses it at speed 1, so a doubled speed lasts
     * only until the next wall.
     */
    private static void updateAim()
    {
        if(aimVelocity < 0)
        {
            aimX += 3 * aimVelocity;
            if (aimX < 0)
            {
                aimX = 0;
                aimVelocity = 1;
            }
        } else
        if(aimVelocity > 0)
        {
            aimX += 3 * aimVelocity;
            if (aimX > 123)
            {
                aimX = 123;
                aimVelocity = -1;
            }
        }
    }

    /**
     * Counts the castle gate animation: it ends at 33 normally and at 250 while the rollers run,
     * matching drawCastle's two frame sequences.
     */
    private static void updateCastleGate()
    {
        if(castleGateFrame >= 0)
        {
            castleGateFrame++;
            if(rollerFrame == -1)
            {
                if(castleGateFrame == 33)
                {
                    castleGateFrame = -1;
                }
            } else
            if(castleGateFrame == 250)
            {
                castleGateFrame = -1;
            }
        }
    }

    /**
     * Steps the splash and every active enemy. Walking alternates states 0 and 1 and adds
     * typeSpeed until the right edge reaches x 145, then the enemy stands (2) and attacks (3).
     * When an attack ends it returns to standing and deals typeDamage, and type 2 dies instead of
     * standing. A blocked gate instead stops enemies 1 px short of gateX, and attacks there deal
     * no damage.
     */
    private static void updateEnemies()
    {
        // The splash runs frames 0..6 and then turns off.
        if(hitEffectFrame != -1 && hitEffectFrame < 6)
        {
            hitEffectFrame++;
        } else
        if(hitEffectFrame == 6)
        {
            hitEffectFrame = -1;
        }
        for(int k = 0; k < 20; k++)
        {
            if(!enemyActive[k])
            {
                continue;
            }
            // Reaching enemyStopX kills the enemy and pays its reward. spawnEnemy sets a near stop
            // point only during the arrow rain, and 176 otherwise, which walking enemies never
            // reach because they stop at 145 minus their width.
            if (enemyX[k] >= enemyStopX[k] && enemyState[k] != 4)
            {
                enemyState[k] = 4;
                enemyTimer[k] = 0;
                if ((enemyX[k] + typeWidth[enemyType[k]]) < 73)
                {
                    gold += typeReward[enemyType[k]];
                } else
                {
                    gold += 3 * typeReward[enemyType[k]] / 2;
                }
            }
            // Due test: states 0..2 act when the timer reaches 3 (every 4th tick), state 3 when it
            // reaches typeHoldFrames, and state 4 when it reaches 8; until then the timer just
            // counts up.
            if((enemyState[k] >= 3 || enemyTimer[k] >= 3) && (enemyState[k] != 3 || enemyTimer[k] >= typeHoldFrames[enemyType[k]]) && (enemyState[k] != 4 || enemyTimer[k] >= 8))
            {
                enemyTimer[k] = 0;
                // Past a blocking gate: pushed back so the hit span ends 1 px before gateX, and
                // made to stand.
                if(gateBlocked && enemyX[k] + typeHitRight[enemyType[k]] + 1 > gateX)
                {
                    enemyX[k] = (gateX - typeHitRight[enemyType[k]]) - 1;
                    enemyState[k] = 2;
                } else
                if(gateBlocked && enemyX[k] + typeHitRight[enemyType[k]] + 1 == gateX)
                {
                    if(enemyState[k] == 0 || enemyState[k] == 1)
                    {
                        enemyState[k] = 2;
                    } else
                    if(enemyState[k] == 3)
                    {
                        enemyState[k] = 2;
                        // Walks again only if no gate is up and the enemy is not already at the
                        // wall, i.e. x + width ≤ 145.
                        if(gateState == -1 && enemyX[k] + typeWidth[enemyType[k]] <= 145)
                        {
                            enemyState[k] = 0;
                        }
                        if(enemyType[k] == 2)
                        {
                            enemyState[k] = 4;
                        }
                        if(enemyType[k] == 2)
                        {
                            // A type 2 attack vibrates the display for 1000 ms and shakes the
                            // screen by 5 px; type 3 shakes it by 3 px.
                            Midlet.display.vibrate(1000);
                            shakeOffset = 5;
                        } else if (enemyType[k] == 3)
                        {
                            shakeOffset = 3;
                        }
                    } else if (enemyState[k] == 2)
                    {
                        enemyState[k] = 3;
                    } else if (enemyState[k] == 4)
                    {
                        enemyActive[k] = false;
                    }
                } else if (enemyState[k] == 4)
                {
                    // A dying enemy frees its slot once its 9 ticks are up.
                    enemyActive[k] = false;
                } else if (enemyState[k] == 3)
                {
                    enemyState[k] = 2;
                    // No damage while the arrow rain is active or the catapult release runs.
                    if(attackPhase == -1 && catapultRelease == -1)
                    {
                        castleHealth -= typeDamage[enemyType[k]];
                        // At 0 or below, the play images are swapped for the fail screen and
                        // control passes to the menu at state 11.
                        if (castleHealth <= 0)
                        {
                            GameResources.releaseGameImages();
                            GameResources.loadFailImages();
                            GameResources.playMusic(5);
                            MenuScreen.state = 11;
                            MainCanvas.screen = 1;
                        }
                    }
                    if(gateState == -1 && enemyX[k] + typeWidth[enemyType[k]] <= 145)
                    {
                        enemyState[k] = 0;
                    }
                    if(enemyType[k] == 2)
                    {
                        enemyState[k] = 4;
                    }
                    // Types 2 and 3 also vibrate, shake and drop a brick; type 5 only drops a
                    // brick.
                    if(enemyType[k] == 2)
                    {
                        Midlet.display.vibrate(1000);
                        shakeOffset = 5;
                        brickFrame = 0;
                    } else
                    if(enemyType[k] == 3)
                    {
                        Midlet.display.vibrate(1000);
                        shakeOffset = 3;
                        brickFrame = 0;
                    } else
                    if(enemyType[k] == 5)
                    {
                        brickFrame = 0;
                    }
                } else if (enemyState[k] == 2)
                {
                    enemyState[k] = 3;
                } else if (enemyX[k] + typeWidth[enemyType[k]] <= 145)
                {
                    // Each step toggles between states 0 and 1, the two frames of the walk cycle.
                    enemyX[k] += typeSpeed[enemyType[k]];
                    if (enemyState[k] == 1)
                    {
                        enemyState[k] = 0;
                    } else
                    {
                        enemyState[k] = 1;
                    }
                } else if (enemyX[k] + typeWidth[enemyType[k]] >= 145)
                {
                    // At the wall the enemy is clamped so its right edge sits at 145, and it
                    // stands.
                    enemyX[k] = 145 - typeWidth[enemyType[k]];
                    enemyState[k] = 2;
                }
            } else
            {
                enemyTimer[k]++;
            }
        }

    }

    /**
     * Flips the sign every tick and shrinks by 1 after each negative value: 5, -5, 4, -4, ..., 1,
     * -1, 0, for ten shaken frames.
     */
    private static void updateShake()
    {
        if(shakeOffset > 0)
        {
            shakeOffset = -shakeOffset;
            return;
        } else
        if (shakeOffset < 0) {
            shakeOffset = -shakeOffset;
            shakeOffset--;
        }
    }

    private static void updateBrick()
    {
        // Counts 0..9 and then turns off; drawCastle shows frames 0..8.
        if(brickFrame >= 0 && brickFrame < 9)
        {
            brickFrame++;
        } else
        if(brickFrame == 9)
        {
            brickFrame = -1;
        }
    }

    private static void updateArcher()
    {
        // Once firing sets it to 1, counts up to 10 and wraps to 0, eleven ticks in all.
        if(archerFrame != 0)
        {
            archerFrame++;
        }
        if(archerFrame == 11)
        {
            archerFrame = 0;
        }
    }

    /**
     * Moves the arrow one flight frame, and at frame 19 it lands and is tested for hits. Example,
     * aiming from x 123 at aimX 0 (target 5): a distance of 118 gives 6 px per step and a
     * remainder of 10. The accumulator adds exactly 10 extra pixels over the 18 steps, so the
     * arrow lands at x 5.
     */
    private static void updateProjectile()
    {
        if(projectileFrame == -1)
        {
            return;
        }
        projectileFrame++;
        if(projectileFrame == 19)
        {
            checkProjectileHit();
            // With tripleShotState at 1..20, two side arrows land 20 px to either side, since
            // (19 - 9) * 2 = 20. Each gets its own hit check, and x is put back afterwards. 21 is
            // the value right after the bar finishes, so the 20 shots fired at 21 down to 2 are the
            // triple ones.
            if(tripleShotState > 0 && tripleShotState != 21)
            {
                projectileX += (projectileFrame - 9) * 2;
                checkProjectileHit();
                projectileX -= (projectileFrame - 9) * 4;
                checkProjectileHit();
                projectileX += (projectileFrame - 9) * 2;
            }
            projectileFrame = -1;
        } else
        {
            // The whole-pixel step comes first, then the remainder, carried in 18ths.
            projectileX -= projectileStepX;
            projectileAccum += projectileStepRem;
            if(projectileAccum >= 18)
            {
                projectileAccum -= 18;
                projectileX--;
            }
            // The arc rises over frames 1..8, holds level at 9 and falls from 10 on.
            projectileY += projectileArc[projectileFrame];
        }
    }

    /**
     * Cycles 0..9 only while some special is ready; paint switches the icon image at 5.
     */
    private static void updateAnimFrame()
    {
        if(countReadyUnits() >= 1)
        {
            animFrame++;
            if(animFrame == 10)
            {
                animFrame = 0;
            }
        }
    }

    /**
     * Once elapsedTime reaches nextSpawnTime, schedules the next spawn base ± jitter ms later and
     * fills the first free slot. If all 20 slots are busy, that spawn is lost but the schedule
     * still advances. A new enemy starts with only 1 px of its sprite on screen.
     */
    private static void spawnEnemy()
    {
        if(elapsedTime < nextSpawnTime)
        {
            return;
        }
        nextSpawnTime += spawnBaseInterval[currentLevel - 1] + Math.abs(rng.nextInt()) % (2 * spawnJitter[currentLevel - 1] + 1) - spawnJitter[currentLevel - 1];
        for(int k = 0; k < 20; k++)
        {
            if(!enemyActive[k])
            {
                // Rolls 0..range - 1 and takes the first type whose threshold is above the roll.
                int l = Math.abs(rng.nextInt()) % spawnWeights[currentLevel - 1][0];
                for(int i1 = 0; i1 < 6; i1++)
                {
                    if (spawnWeights[currentLevel - 1][i1 + 1] != -1 && l < spawnWeights[currentLevel - 1][i1 + 1])
                    {
                        enemyType[k] = i1;
                        break;
                    }
                }

                enemyX[k] = -typeWidth[enemyType[k]] + 1;
                enemyState[k] = 0;
                enemyTimer[k] = 0;
                enemyHitPoints[k] = typeHitPoints[enemyType[k]];
                // Enemies spawned during the rain get a near stop point where they die and pay
                // out: 10..49 for types 0-2, 30..79 for types 3-4 and 50..109 for type 5.
                if (attackPhase >= 0 && attackPhase <= 180)
                {
                    if (enemyType[k] <= 2)
                    {
                        enemyStopX[k] = 10 + Math.abs(rng.nextInt()) % 40;
                    } else
                    if (enemyType[k] <= 4)
                    {
                        enemyStopX[k] = 30 + Math.abs(rng.nextInt()) % 50;
                    } else
                    {
                        enemyStopX[k] = 50 + Math.abs(rng.nextInt()) % 60;
                    }
                } else
                {
                    enemyStopX[k] = 176;
                }
                enemyActive[k] = true;
                return;
            }
        }

    }

    /**
     * The arrow's hit span is x + 2 to x + 12. Only the first active enemy in slot order that
     * overlaps it and is not dying is hit.
     */
    private static void checkProjectileHit()
    {
        for(int k = 0; k < 20; k++)
        {
            if(enemyActive[k] && enemyState[k] != 4 && GameResources.overlaps(projectileX + 2, projectileX + 12, enemyX[k] + typeHitLeft[enemyType[k]], enemyX[k] + typeHitRight[enemyType[k]]))
            {
                // The splash shows only on types 3..5, and only when the hit does not kill.
                if((enemyType[k] >= 3 && enemyHitPoints[k] > 1))
                {
                    hitEffectX = enemyX[k] + typeWidth[enemyType[k]];
                    hitEffectY = 177 - typeHeight[enemyType[k]] / 2 - 5;
                    hitEffectFrame = 0;
                }
                enemyHitPoints[k]--;
                if(enemyHitPoints[k] == 0)
                {
                    enemyState[k] = 4;
                    if((enemyX[k] + typeWidth[enemyType[k]]) < 73)
                    {
                        gold += typeReward[enemyType[k]];
                    } else
                    {
                        gold += 3 * typeReward[enemyType[k]] / 2;
                    }
                }
                break;
            }
        }

    }

    /**
     * Number of true entries in unitReady, 0..6.
     */
    private static int countReadyUnits()
    {
        int i = 0;
        for(int j = 0; j < 6; j++)
        {
            if(unitReady[j])
            {
                i++;
            }
        }

        return i;
    }

    /**
     * Moves selectedSlot to the next ready slot after it, wrapping at 6, so the current slot is
     * checked last. If none is ready it is left one past the old value, modulo 6.
     */
    private static void selectNextUnit()
    {
        selectedSlot = (selectedSlot + 1) % 6;
        for(int i = 0; i < 6; i++)
        {
            int j;
            if ((j = selectedSlot + i) >= 6)
            {
                j %= 6;
            }
            if(unitReady[j])
            {
                selectedSlot = j;
                return;
            }
        }

    }

    /**
     * Handles one key press for the shop or play scene; other scenes ignore keys.
     */
    public static void onKey(int keyCode)
    {
        if(sceneState == 5)
        {
            // The number keys 4, 6, 2, 8 and 5 work alongside the directional keys.
            if (keyCode == GameResources.leftKeyCode || keyCode == Canvas.KEY_NUM4)
            {
                // Row 0 has a single item, so left and right do nothing there; columns wrap 0..2.
                if(shopRow != 0)
                {
                    if(shopColumn == 0)
                    {
                        shopColumn = 2;
                    } else
                    {
                        shopColumn--;
                    }
                }
            } else if (keyCode == GameResources.rightKeyCode || keyCode == Canvas.KEY_NUM6)
            {
                if (shopRow != 0)
                {
                    if (shopColumn == 2)
                    {
                        shopColumn = 0;
                    } else
                    {
                        shopColumn++;
                    }
                }
            } else if (keyCode == GameResources.upKeyCode || keyCode == Canvas.KEY_NUM2)
            {
                // Rows wrap 0..2 in both directions.
                if(shopRow == 0)
                {
                    shopRow = 2;
                } else
                {
                    shopRow--;
                }
            } else if (keyCode == GameResources.downKeyCode || keyCode == Canvas.KEY_NUM8)
            {
                if(shopRow == 2)
                {
                    shopRow = 0;
                } else
                {
                    shopRow++;
                }
            } else if (keyCode == GameResources.fireKeyCode || keyCode == Canvas.KEY_NUM5 || keyCode == GameResources.leftSoftKeyCode)
            {
                // Fire, 5 or the left soft key buys: the upgrade while below the cap, or a special
                // not yet owned, each only when gold covers the price.
                if (shopRow == 0)
                {
                    if (upgradeLevel != upgradeCap[currentLevel - 1] && gold >= upgradeCosts[upgradeLevel])
                    {
                        gold -= upgradeCosts[upgradeLevel];
                        upgradeLevel++;
                    }
                } else
                if (!unitReady[shopColumn + 3 * (shopRow - 1)] && gold >= recruitCosts[shopColumn + 3 * (shopRow - 1)])
                {
                    unitReady[shopColumn + 3 * (shopRow - 1)] = true;
                    gold -= recruitCosts[shopColumn + 3 * (shopRow - 1)];
                }
            } else
            if (keyCode == GameResources.rightSoftKeyCode)
            {
                // The right soft key leaves the shop for the next level's scroll.
                currentLevel++;
                slideOffset = 6;
                GameResources.playMusic(musicIds[currentLevel - 1]);
                GameResources.releaseShopImages();
                GameResources.loadLevelImages();
                sceneState = 1;
            }
            return;
        }
        if(sceneState == 3)
        {
            // leftSoftKeyCode toggles pause. The right soft key pauses first and leaves to the menu
            // only when pressed while paused.
            if(keyCode == GameResources.leftSoftKeyCode)
            {
                if(!paused)
                {
                    GameResources.loadPauseImages();
                    paused = true;
                } else
                {
                    GameResources.releasePauseImages();
                    paused = false;
                }
                return;
            }
            if (keyCode == GameResources.rightSoftKeyCode)
            {
                if(!paused)
                {
                    GameResources.loadPauseImages();
                    paused = true;
                } else
                {
                    paused = false;
                    GameResources.loadLoadingImage();
                    sceneState = 7;
                }
                return;
            }
            if (keyCode == GameResources.leftKeyCode || keyCode == Canvas.KEY_NUM4)
            {
                // Pressing left while moving right at speed 1 reverses at speed 1; any other left
                // press sets speed 2 leftward, 6 px per tick. Right mirrors this.
                if(aimVelocity == 1)
                {
                    aimVelocity = -1;
                } else
                {
                    aimVelocity = -2;
                }
            } else
            if (keyCode == GameResources.rightKeyCode || keyCode == Canvas.KEY_NUM6)
            {
                if(aimVelocity == -1)
                {
                    aimVelocity = 1;
                } else
                {
                    aimVelocity = 2;
                }
            } else
            if(keyCode == GameResources.fireKeyCode || keyCode == Canvas.KEY_NUM5)
            {
                // Only one arrow flies at a time, so presses while one is in flight are ignored.
                if(projectileFrame == -1)
                {
                    if(tripleShotState > 0)
                    {
                        // Lowered at firing, so the landing test in updateProjectile sees the new
                        // value.
                        tripleShotState--;
                    }
                    archerFrame = 1;
                    projectileFrame = 0;
                    projectileX = 195 - 72;
                    projectileY = 74;
                    // The 18-step split of the distance to aimX + 5 is fixed here, and
                    // updateProjectile spends it one step per tick.
                    projectileStepX = (projectileX - (aimX + 5)) / 18;
                    projectileStepRem = (projectileX - (aimX + 5)) - projectileStepX * 18;
                }
                return;
            } else
            {
                // The '*' key switches specials, but only when two or more are ready.
                if (keyCode == Canvas.KEY_STAR) {
                    if (countReadyUnits() >= 2) {
                        selectNextUnit();
                    }
                    return;
                }
                // The '#' key uses the selected special. Nothing works during the
                // banner or the catapult. Slot 0 works even while other effects run; the rest need
                // every other effect to be idle.
                if (keyCode == Canvas.KEY_POUND)
                {
                    if(attackPhase <= -2 || catapultRelease != -1 || catapultCharge != -1)
                    {
                        return;
                    }
                    if (selectedSlot == 0 && unitReady[0])
                    {
                        // Slot 0 starts the triple-shot bar, which freezes play until it finishes.
                        unitReady[0] = false;
                        tripleShotState = -26;
                        tripleBarReveal = 0;
                        GameResources.loadBarImage();
                        selectNextUnit();
                    } else
                    if (catapultCharge != -1 || attackPhase != -1 || mineFrame != -1 || blastFrame != -1 || flameFrame != -1 || rollerFrame != -1 || gateState != -1)
                    {
                    } else
                    if (selectedSlot == 1 && unitReady[1])
                    {
                        GameResources.loadRainImages();
                        unitReady[1] = false;
                        attackPhase = -100;
                        // The banner halves start one full screen width off each side.
                        bannerLeftX = -176;
                        bannerRightX = 176;
                        selectNextUnit();
                    } else
                    if (selectedSlot == 2 && unitReady[2])
                    {
                        GameResources.loadGodHandImages();
                        unitReady[2] = false;
                        catapultCharge = 0;
                        selectNextUnit();
                    } else
                    if (selectedSlot == 3 && unitReady[3])
                    {
                        GameResources.loadShieldImages();
                        unitReady[3] = false;
                        // Gate, mine and rollers all start the castle gate animation too.
                        castleGateFrame = 0;
                        gateBlocked = false;
                        gateState = 0;
                        gateX = 150;
                        selectNextUnit();
                    } else
                    if (selectedSlot == 4 && unitReady[4])
                    {
                        GameResources.loadMineImages();
                        unitReady[4] = false;
                        castleGateFrame = 0;
                        mineFrame = 0;
                        mineX = 146;
                        selectNextUnit();
                    } else
                    if (selectedSlot == 5 && unitReady[5])
                    {
                        GameResources.loadSpareManImages();
                        unitReady[5] = false;
                        castleGateFrame = 0;
                        // Group starts 150, 310 and 470, with rollers 30 px apart within each
                        // group.
                        rollerX[0] = 180 - 30;
                        rollerX[1] = 210 - 30;
                        rollerX[2] = 240 - 30;
                        rollerX[3] = 340 - 30;
                        rollerX[4] = 370 - 30;
                        rollerX[5] = 400 - 30;
                        rollerX[6] = 500 - 30;
                        rollerX[7] = 530 - 30;
                        rollerX[8] = 560 - 30;
                        rollerFrame = 0;
                        selectNextUnit();
                    }
                }
            }
        }
    }

}
