/*
 * Holds the game's shared static state: screen layout and key codes fixed at class load from the
 * first DEVICE_TABLE row, the high-score table and settings kept in the "CastleSaveData" record
 * store, the looping MIDI player, and the images for the menu, level, game, shop, pause, end and
 * fail screens. Each image group is filled by a load method and dropped by nulling fields in its
 * release method, so a screen's load method must run before it draws with those fields. Save data
 * flows from loadSaveData into the static arrays and flags, and back out through saveScores and
 * saveSettings, which rewrite records in place. wrapText computes line start offsets that
 * drawTextLines then consumes. waitFrame paces a frame against MainCanvas.frameStartTime, which
 * the canvas loop stamps at the start of each pass.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameResources {
    // per-device settings; only the first row is used
    private static final int[][] DEVICE_TABLE =
            {{208, -1, -2, -3, -4, -5, -6, -7, 1},
                    {220, -1, -2, -3, -4, -5, -6, -7, 1},
                    {204, 1, 6, 2, 5, 20, 22, 21, 1},
                    {204, -1, -6, -2, -5, -20, -22, -21, 1}};

    /**
     * Taken from column 0 of the row; together with the fixed 204-pixel layout height it sets
     * layoutTop.
     */
    public static final int screenHeight;
    /**
     * MainCanvas.paint translates by this value, and fillBackground subtracts it to reach the real
     * top of the screen.
     */
    public static final int layoutTop;
    /**
     * The input handlers compare keyCode against these codes; MainCanvas uses leftSoftKeyCode to
     * leave the stats screen.
     */
    public static final int upKeyCode;

    public static final int downKeyCode;
    public static final int leftKeyCode;
    public static final int rightKeyCode;
    public static final int fireKeyCode;
    public static final int leftSoftKeyCode;
    public static final int rightSoftKeyCode;
    /**
     * When true, the stats screen draws its back label at the bottom-left corner instead of the
     * bottom-right.
     */
    public static final boolean compactLayout;
    /**
     * Every width and height used by wrapText and drawTextLines comes from this font, so both must
     * use the same one for their line breaks to match.
     */
    public static final Font defaultFont = Font.getDefaultFont();

    /**
     * Opened only for the length of one load or save call and set back to null afterwards.
     */
    private static RecordStore recordStore;

    /**
     * Default table written on first run, paired with levelValues by index, so slot 0 starts as
     * 1000 gold at level 5.
     */
    public static final int[] scoreValues = new int[] {1000, 900, 800, 700, 600};
    public static final int[] levelValues = new int[] {5, 4, 3, 2, 1};
    /**
     * Five slots that insertScore keeps ordered best first; slot i is stored as record 2i+1 and
     * its level as record 2i+2.
     */
    public static int[] highScores = new int[5];
    public static int[] highScoreLevels = new int[5];

    /**
     * When false, playMusic only records the requested track id.
     */
    public static boolean musicOn;
    public static boolean vibrationOn;
    /**
     * Highest level reached; raised by saveScores and written as record 13 by saveSettings.
     */
    public static int maxLevel;

    public static Image loadingImage;
    public static Image logoAImage;
    public static Image logoBImage;

    public static Image titleImage;
    public static Image itemImage;
    public static Image selItemImage;
    public static Image menuCharImage;
    public static Image prefaceHeadImage;
    public static Image prefaceCharImage;
    public static Image skipButtonImage;
    public static Image leftCursorImage;
    public static Image rightCursorImage;
    public static Image commonBackImage;

    public static Image landImage;
    public static Image castleImage;
    public static Image hurtCastleImage;
    public static Image deadCastleImage;
    public static Image gateImage;
    public static Image headImage;
    public static Image scrollImage;
    public static Image rightScrollImage;
    public static Image levelCharImage;
    public static Image dialogBoxImage;

    public static Image cloudImage;
    public static Image sunImage;
    public static Image curImage;

    public static Image trickImage;
    public static Image brickImage;
    public static Image moneyImage;
    public static Image moneyCharImage;
    public static Image tileImage;
    public static Image darkTileImage;
    public static Image flagImage;

    /**
     * Six enemy images, read from enemy0.png through enemy5.png by loadGameImages.
     */
    public static Image enemyImages[] = new Image[6];
    public static Image bloodImage;
    public static Image manImage;
    public static Image arrowImage;

    public static Image arrowRainImage;
    public static Image arrowRainBombImage;
    public static Image arrowRainPicImage;

    public static Image threeArrBarImage;

    public static Image godHandImage;
    public static Image godHandBarImage;

    public static Image mineImage;
    public static Image mineBombImage;
    public static Image mineFireImage;

    public static Image spareManImage;

    public static Image shieldManImage;

    public static Image supplyBackImage;
    public static Image supplyCharImage;
    public static Image helmetImage;
    public static Image darkTrickImage;
    public static Image levelUpImage;
    public static Image purchaseButtonImage;
    public static Image goAwayButtonImage;

    public static Image endCharImage;
    public static Image exitButtonImage;
    public static Image endBackImage;

    public static Image failImage;

    public static Image resumeButtonImage;
    public static Image pauseButtonImage;

    /**
     * Only one player exists at a time, because playMusic closes the old one before creating the
     * next.
     */
    private static Player player;

    /**
     * Kept even while music is off, so showNotify can restart the last requested track.
     */
    public static int currentMusic;

    static {
        // Columns of a row are: 0 screen height, 1 to 7 key codes, and 8 the
        // compact-layout flag, where 1 means true.
        upKeyCode = DEVICE_TABLE[0][1];
        downKeyCode = DEVICE_TABLE[0][2];
        leftKeyCode = DEVICE_TABLE[0][3];
        rightKeyCode = DEVICE_TABLE[0][4];
        fireKeyCode = DEVICE_TABLE[0][5];
        leftSoftKeyCode = DEVICE_TABLE[0][6];
        rightSoftKeyCode = DEVICE_TABLE[0][7];
        screenHeight = DEVICE_TABLE[0][0];
        // For the first row, (208 - 204) / 2 = 2, which splits the extra rows evenly above and
        // below the layout.
        layoutTop = (screenHeight - 204) / 2;
        compactLayout = DEVICE_TABLE[0][8] == 1;
    }

    /**
     * Closes any current player, then builds a new one from /music/<id>.mid inside the MIDlet's
     * jar and loops it without end, since a loop count of -1 means forever. If the resource or
     * player fails, the exception is swallowed and no music plays.
     */
    public static void playMusic(int musicId) {
        if (musicOn) {
            stopMusic();
            try {
                player = Manager.createPlayer(MainCanvas.midlet.getClass().getResourceAsStream("/music/" + musicId + ".mid"), "audio/midi");
                player.setLoopCount(-1);
                player.start();
            } catch (Exception e) {
            }
        }
        // Recorded even when music is off or playback failed, so a later restart asks for the same
        // track.
        currentMusic = musicId;
    }

    /**
     * Closing releases the device's audio resource; the field is cleared and a collection is
     * hinted so the old player can be reclaimed before the next one is built. If close throws,
     * player keeps its old value.
     */
    public static void stopMusic() {
        if (player != null) {
            try {
                player.close();
                player = null;
                System.gc();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sleeps for whatever is left of a frame lasting time milliseconds, counted from
     * MainCanvas.frameStartTime. Example: the frame started at 1000, it is now 1030 and time is
     * 100, so it sleeps 1000 + 100 - 1030 = 70 ms. If the frame has already used time or more, it
     * returns at once.
     */
    public static void waitFrame(long time) {
        long t;
        if ((t = System.currentTimeMillis()) - MainCanvas.frameStartTime < time) {
            try {
                Thread.sleep(time - t + MainCanvas.frameStartTime);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the start index of every line plus a final entry equal to text.length(), so line k
     * runs from entry k to entry k+1. Width is measured one character at a time against maxWidth
     * pixels. An empty string yields [0, 0].
     */
    public static Vector wrapText(String text, int maxWidth) {
        Vector lineStarts = new Vector();
        int i;
        int lineWidth = 0;
        // Index of the first letter of the ASCII word being scanned, or -1 between words; only a
        // to z and A to Z count as word characters, so any other character can end a line.
        int wordStartIndex = -1;
        lineStarts.addElement(new Integer(0));
        for (i = 0; i < text.length(); i++) {
            // Width is summed one character at a time, so any spacing between character pairs is
            // not counted.
            lineWidth += defaultFont.stringWidth(text.substring(i, i + 1));
            if (((text.charAt(i) >= 'a') && (text.charAt(i) <= 'z')) || ((text.charAt(i) >= 'A') && (text.charAt(i) <= 'Z'))) {
                if (wordStartIndex == -1) {
                    wordStartIndex = i;
                }
            } else if (wordStartIndex != -1) {
                wordStartIndex = -1;
            }
            // A newline starts a new line whose recorded start is the newline's own index;
            // drawTextLines sees the '\n' there and skips it.
            if (text.charAt(i) == '\n') {
                lineStarts.addElement(new Integer(i));
                lineWidth = 0;
                wordStartIndex = -1;
            } else if (lineWidth > maxWidth) {
                if (wordStartIndex == -1) {
                    lineStarts.addElement(new Integer(i));
                    lineWidth = defaultFont.stringWidth(text.substring(i, i + 1));
                } else {

                    // A word wider than maxWidth on its own is split at the current character;
                    // otherwise the whole word moves down. Example with 8-pixel characters,
                    // maxWidth 30 and "ab cd": the widths run 8, 16, 24, then 32 at 'c', which
                    // overflows while the word starts at 3, so the new line starts at 3 and
                    // lineWidth restarts at 8. The space stays at the end of the first line.
                    if (defaultFont.stringWidth(text.substring(wordStartIndex, i + 1)) > maxWidth) {
                        lineStarts.addElement(new Integer(i));
                        lineWidth = defaultFont.stringWidth(text.substring(i, i + 1));
                    } else {
                        lineStarts.addElement(new Integer(wordStartIndex));
                        lineWidth = defaultFont.stringWidth(text.substring(wordStartIndex, i + 1));
                    }
                }
            }
        }
        // This closing entry equals text.length(), so the last line's end is read in the same way
        // as every other line's.
        lineStarts.addElement(new Integer(i));
        return lineStarts;
    }

    /**
     * Fills the full 176-pixel-wide screen, shifted up by layoutTop to cancel the canvas
     * translation.
     */
    public static void fillBackground(Graphics g, int bgColor) {
        g.setColor(bgColor);
        g.fillRect(0, -layoutTop, 176, GameResources.screenHeight);
    }

    /**
     * Draws number right-aligned so that its last digit ends at x, one 7 by 10 cell per digit,
     * moving left. Each digit is drawn by clipping to its cell and shifting supplyCharImage left
     * by 7 times the digit, so that digit's column lands in the cell; largeChar reads the row 26
     * pixels down the image instead of 13. The image comes from loadShopImages. Example: 405 at x
     * 100 fills 93 to 100 with 5, 86 to 93 with 0 and 79 to 86 with 4, then returns 3. The
     * do-while draws a single 0 for zero. The clip is left on the last cell.
     */
    public static int drawNumber(Graphics g, int number, int x, int y, boolean largeChar) {
        int digitCount = 1;
        do {
            g.setClip(x - 7 * digitCount, y, 7, 10);
            if (largeChar) {
                g.drawImage(supplyCharImage, x - 7 * digitCount - 7 * (number % 10), y - 13 - 13, 0x14);
            } else {
                g.drawImage(supplyCharImage, x - 7 * digitCount - 7 * (number % 10), y - 13, 0x14);
            }
            number /= 10;
            digitCount++;
        } while (number != 0);
        return digitCount - 1;
    }

    /**
     * Draws the lines that wrapText put in lineStarts, starting at startLine. maxLines is divided
     * by the line pitch, so it acts as a pixel height: 60 with a 14-pixel font and margin 6 fits 3
     * lines. The count is capped by the lines left after startLine, and -1 draws all of them.
     */
    public static void drawTextLines(Graphics g, String text, Vector lineStarts, int x, int y, int lineMargin,
                                     int maxLines, int startLine, int color) {
        int i;
        // Example: 5 entries (4 lines), startLine 2 and a height that fits 3 lines; 2 + 3 = 5 is
        // more than 4, so lineCount becomes 4 - 2 = 2.
        int lineCount = maxLines == -1 ? lineStarts.size() - 1 - startLine :
                startLine + maxLines / (defaultFont.getHeight() + lineMargin) <= lineStarts.size() -
                        1 ? maxLines / (defaultFont.getHeight() + lineMargin) : lineStarts.size() - 1 - startLine;
        for (i = 0; i < lineCount; i++) {
            // A line that starts at a newline begins one character later, so the '\n' is not
            // drawn; each line ends at the next line's start, so a line never includes the
            // following line's newline.
            if (text.charAt(((Integer) lineStarts.elementAt(i + startLine)).intValue()) == '\n') {
                g.setColor(color);
                g.drawString(text.substring(((Integer) lineStarts.elementAt(i + startLine)).intValue() + 1,
                        ((Integer) lineStarts.elementAt(i + startLine + 1)).intValue()), x,
                        y + i * (defaultFont.getHeight() + lineMargin),
                        Graphics.LEFT | Graphics.TOP);

            } else {
                g.setColor(color);
                g.drawString(text.substring(((Integer) lineStarts.elementAt(i + startLine)).intValue(),
                        ((Integer) lineStarts.elementAt(i + startLine + 1)).intValue()), x,
                        y + i * (defaultFont.getHeight() + lineMargin),
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Record layout: records 1, 3, 5, 7 and 9 hold the five scores, 2, 4, 6, 8 and 10 their
     * levels, 11 and 12 the music and vibration flags as "true" or "false", and 13 the max level,
     * all stored as decimal text. Any exception stops loading and leaves the remaining fields as they
     * were.
     */
    public static void loadSaveData() {
        try {
            // Opening with create set to true makes an empty store on first run, and the branch
            // below fills it with defaults.
            recordStore = RecordStore.openRecordStore("CastleSaveData", true);
            int i;
            // Record ids are never reused, so a store left with 1 to 12 records is deleted and made
            // again, and its records get ids 1 to 13.
            if (recordStore.getNumRecords() > 0 && recordStore.getNumRecords() < 13) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("CastleSaveData");
                recordStore = RecordStore.openRecordStore("CastleSaveData", true);
            }
            if (recordStore.getNumRecords() == 0) {//第一次打开引擎时
                // Score and level records are added in pairs, so they receive ids 1 to 10 in the
                // order the read loop expects, and the three settings follow as 11, 12 and 13. The
                // byte count passed is String.length(), which matches the byte count for these
                // digit and "true" strings.
                for (i = 0; i < 5; i++) {
                    recordStore.addRecord(String.valueOf(scoreValues[i]).getBytes(), 0, String.valueOf(scoreValues[i])
                            .length());
                    recordStore.addRecord(String.valueOf(levelValues[i]).getBytes(), 0,
                            String.valueOf(levelValues[i]).length());
                }

                String musicSetting = String.valueOf(true);
                String vibrationSetting = String.valueOf(true);
                String maxLevelSetting = String.valueOf(1);
                recordStore.addRecord(musicSetting.getBytes(), 0, musicSetting.length());
                recordStore.addRecord(vibrationSetting.getBytes(), 0, vibrationSetting.length());
                recordStore.addRecord(maxLevelSetting.getBytes(), 0, maxLevelSetting.length());
                musicOn = true;
                vibrationOn = true;
                maxLevel = 1;
                for (i = 0; i < 5; i++) {
                    highScores[i] = scoreValues[i];
                    highScoreLevels[i] = levelValues[i];
                }
            } else {
                for (i = 0; i < 5; i++) {
                    highScores[i] = Integer.parseInt(new String(recordStore.getRecord(i * 2 + 1)));
                    // Levels parse as a byte, so stored text outside -128 to 127 throws and stops
                    // loading at that slot.
                    highScoreLevels[i] = Byte.parseByte(new String(recordStore.getRecord(2 * (i + 1))));
                }

                // Any text other than exactly "true" turns the setting off.
                if (new String(recordStore.getRecord(11)).compareTo("true") == 0) {
                    musicOn = true;
                } else {
                    musicOn = false;
                }

                if (new String(recordStore.getRecord(12)).compareTo("true") == 0) {
                    vibrationOn = true;
                } else {
                    vibrationOn = false;
                }
                maxLevel = Byte.parseByte(new String(recordStore.getRecord(13)));
            }
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception e) {
            try {
                // Closing can fail here as well, for example with a null store when the open
                // itself threw; that failure is ignored.
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
            recordStore = null;
        }
    }

    /**
     * Finds the first slot the current run beats: a higher level always wins, and at an equal
     * level only more gold wins, so a tie in both does not enter. Example: levels {5, 4, 3, 2, 1}
     * with scores {1000, 900, 800, 700, 600}, and a run at level 3 with 850 gold stops at slot 2.
     * Returns false, leaving the table unchanged, when no slot is beaten.
     */
    private static boolean insertScore() {
        int i;
        for (i = 0;
             i < 5 && (CityDefense.currentLevel <= highScoreLevels[i] &&
                     (CityDefense.currentLevel != highScoreLevels[i] || CityDefense.gold <= highScores[i])); i++) {
        }
        if (i >= 5) {
            return false;
        }
        // Copies run from the bottom up so each entry is moved before it is overwritten; the old
        // slot 4 falls off the table.
        for (int j = 3; j >= i; j--) {
            highScores[j + 1] = highScores[j];
            highScoreLevels[j + 1] = highScoreLevels[j];
        }
        highScores[i] = CityDefense.gold;
        highScoreLevels[i] = CityDefense.currentLevel;
        return true;
    }

    /**
     * The ten score records are rewritten only when the table changed. The store is opened without
     * create, so if it is missing the exception is swallowed and nothing is written. maxLevel is
     * raised in memory only; saveSettings is what writes record 13.
     */
    public static void saveScores() {
        if (insertScore()) {
            try {
                recordStore = RecordStore.openRecordStore("CastleSaveData", false);
                for (int i = 0; i < 5; i++) {
                    recordStore.setRecord(2 * i + 1, String.valueOf(highScores[i]).getBytes(), 0, String
                            .valueOf(highScores[i]).length());
                    recordStore.setRecord(2 * i + 2, String.valueOf(highScoreLevels[i]).getBytes(), 0, String
                            .valueOf(highScoreLevels[i]).length());
                }
                recordStore.closeRecordStore();
                recordStore = null;
            } catch (Exception ex) {

            }
        }
        if (CityDefense.currentLevel > maxLevel) {
            maxLevel = CityDefense.currentLevel;
        }
    }

    /**
     * On the game screen it first records the current run through saveScores, so maxLevel is up to
     * date before record 13 is written. The settings are written only when the store holds exactly
     * the 13 records that loadSaveData lays out.
     */
    public static void saveSettings() {
        if (MainCanvas.screen == 2) {
            saveScores();
        }

        try {
            recordStore = RecordStore.openRecordStore("CastleSaveData", false);
            if (recordStore.getNumRecords() == 13) {
                String musicSetting = String.valueOf(musicOn);
                String vibrationSetting = String.valueOf(vibrationOn);
                recordStore.setRecord(11, musicSetting.getBytes(), 0, musicSetting.length());
                recordStore.setRecord(12, vibrationSetting.getBytes(), 0, vibrationSetting.length());
                recordStore.setRecord(13, String.valueOf(maxLevel).getBytes(), 0, String
                        .valueOf(maxLevel).length());
            }

            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception ex) {
        }
    }

    /**
     * True when the closed ranges [min1, max1] and [min2, max2] share at least one point; touching
     * ends count, so 0 to 5 and 5 to 9 overlap.
     */
    public static boolean overlaps(int min1, int max1, int min2, int max2) {
        if (max1 >= min2 && min1 <= max2) {
            return true;
        }
        return false;
    }

    /**
     * A failed load is swallowed and leaves the field as it was, possibly null.
     */
    public static void loadLoadingImage() {
        try {
            loadingImage = Image.createImage("/pic/menu/loading.png");
        } catch (Exception e) {
        }
    }

    public static void releaseLoadingImage() {
        loadingImage = null;
    }

    public static void loadLogoImages() {
        try {
            logoAImage = Image.createImage("/pic/menu/logoA.png");
            logoBImage = Image.createImage("/pic/menu/logoB.png");
        } catch (Exception e) {
        }
    }

    public static void releaseLogoImages() {
        logoBImage = null;
        logoAImage = null;
    }

    /**
     * Loading stops at the first file that fails, and the later fields in the group keep their old
     * values. resumeButtonImage comes from the game folder but is loaded and cleared with this
     * group; loadShopImages also sets commonBackImage and rightCursorImage.
     */
    public static void loadMenuImages() {
        try {
            titleImage = Image.createImage("/pic/menu/title.png");
            itemImage = Image.createImage("/pic/menu/item.png");
            selItemImage = Image.createImage("/pic/menu/selItem.png");
            menuCharImage = Image.createImage("/pic/menu/menuChar.png");
            leftCursorImage = Image.createImage("/pic/menu/leftCursor.png");
            rightCursorImage = Image.createImage("/pic/menu/rightCursor.png");
            prefaceCharImage = Image.createImage("/pic/menu/prefaceChar.png");
            prefaceHeadImage = Image.createImage("/pic/menu/prefaceHead.png");
            skipButtonImage = Image.createImage("/pic/menu/skipButton.png");
            commonBackImage = Image.createImage("/pic/menu/commonBack.png");
            resumeButtonImage = Image.createImage("/pic/game/resumeButton.png");
        } catch (Exception e) {
        }
    }

    public static void releaseMenuImages() {
        resumeButtonImage = null;
        commonBackImage = null;
        skipButtonImage = null;
        prefaceHeadImage = null;
        prefaceCharImage = null;
        leftCursorImage = null;
        menuCharImage = null;
        selItemImage = null;
        itemImage = null;
        titleImage = null;
    }

    /**
     * landImage, castleImage and manImage are also set by loadGameImages, so releasing either
     * group nulls them for the other.
     */
    public static void loadLevelImages() {
        try {
            landImage = Image.createImage("/pic/game/land.png");
            headImage = Image.createImage("/pic/game/head.png");
            castleImage = Image.createImage("/pic/game/castle.png");
            manImage = Image.createImage("/pic/game/man.png");
            scrollImage = Image.createImage("/pic/game/scroll.png");
            rightScrollImage = Image.createImage("/pic/game/rightScroll.png");
            levelCharImage = Image.createImage("/pic/game/levelChar.png");
            dialogBoxImage = Image.createImage("/pic/game/dialogBox.png");
        } catch (Exception e) {
        }
    }

    public static void releaseLevelImages() {
        dialogBoxImage = null;
        levelCharImage = null;
        rightScrollImage = null;
        scrollImage = null;
        manImage = null;
        castleImage = null;
        headImage = null;
        landImage = null;
    }

    /**
     * Stops at the first image that fails to load, leaving the remaining fields of the group
     * unchanged.
     */
    public static void loadGameImages() {
        try {
            landImage = Image.createImage("/pic/game/land.png");
            castleImage = Image.createImage("/pic/game/castle.png");
            hurtCastleImage = Image.createImage("/pic/game/hurtCastle.png");
            deadCastleImage = Image.createImage("/pic/game/deadCastle.png");

            cloudImage = Image.createImage("/pic/game/cloud.png");
            sunImage = Image.createImage("/pic/game/sun.png");
            curImage = Image.createImage("/pic/game/cur.png");

            // File names run from enemy0.png to enemy5.png, matching the six slots of enemyImages.
            for (int i = 0; i < 6; i++) {
                enemyImages[i] = Image.createImage("/pic/game/enemy" + i + ".png");
            }
            manImage = Image.createImage("/pic/game/man.png");
            arrowImage = Image.createImage("/pic/game/arrow.png");
            bloodImage = Image.createImage("/pic/game/blood.png");
            brickImage = Image.createImage("/pic/game/brick.png");

            trickImage = Image.createImage("/pic/game/trick.png");
            darkTrickImage = Image.createImage("/pic/game/darkTrick.png");
            moneyImage = Image.createImage("/pic/game/money.png");
            moneyCharImage = Image.createImage("/pic/game/moneyChar.png");
            flagImage = Image.createImage("/pic/game/flag.png");
            tileImage = Image.createImage("/pic/game/tile.png");
            darkTileImage = Image.createImage("/pic/game/darkTile.png");

        } catch (Exception e) {
        }
    }

    /**
     * Also releases the six optional groups (bar, rain, god hand, mine, spare man and shield), so
     * ending a game clears them whether or not each was loaded.
     */
    public static void releaseGameImages() {
        darkTileImage = null;
        tileImage = null;
        flagImage = null;
        moneyCharImage = null;
        moneyImage = null;
        darkTrickImage = null;
        trickImage = null;
        brickImage = null;
        bloodImage = null;
        arrowImage = null;
        manImage = null;
        enemyImages[5] = null;
        enemyImages[4] = null;
        enemyImages[3] = null;
        enemyImages[2] = null;
        enemyImages[1] = null;
        enemyImages[0] = null;
        curImage = null;
        sunImage = null;
        cloudImage = null;
        deadCastleImage = null;
        hurtCastleImage = null;
        castleImage = null;
        landImage = null;
        releaseBarImage();
        releaseRainImages();
        releaseGodHandImages();
        releaseMineImages();
        releaseSpareManImages();
        releaseShieldImages();
    }

    public static void loadRainImages() {
        try {
            arrowRainImage = Image.createImage("/pic/game/arrowRain.png");
            arrowRainBombImage = Image.createImage("/pic/game/arrowRainBomb.png");
            arrowRainPicImage = Image.createImage("/pic/game/arrowRainPic.png");
        } catch (Exception e) {
        }
    }

    public static void releaseRainImages() {
        arrowRainPicImage = null;
        arrowRainBombImage = null;
        arrowRainImage = null;
    }

    public static void loadBarImage() {
        try {
            threeArrBarImage = Image.createImage("/pic/game/threeArrBar.png");
        } catch (Exception e) {
        }
    }

    public static void releaseBarImage() {
        threeArrBarImage = null;
    }

    /**
     * gateImage is also set by loadMineImages, loadSpareManImages and loadShieldImages, and each
     * of the four matching release methods clears it, whichever group loaded it.
     */
    public static void loadGodHandImages() {
        try {
            godHandImage = Image.createImage("/pic/game/godHand.png");
            godHandBarImage = Image.createImage("/pic/game/godHandBar.png");
            gateImage = Image.createImage("/pic/game/gate.png");
        } catch (Exception e) {
        }
    }

    public static void releaseGodHandImages() {
        gateImage = null;
        godHandBarImage = null;
        godHandImage = null;
    }

    public static void loadMineImages() {
        try {
            mineImage = Image.createImage("/pic/game/mine.png");
            mineBombImage = Image.createImage("/pic/game/mineBomb.png");
            mineFireImage = Image.createImage("/pic/game/mineFire.png");
            gateImage = Image.createImage("/pic/game/gate.png");
        } catch (Exception e) {
        }

    }

    public static void releaseMineImages() {
        gateImage = null;
        mineFireImage = null;
        mineBombImage = null;
        mineImage = null;
    }

    public static void loadSpareManImages() {
        try {
            spareManImage = Image.createImage("/pic/game/spareMan.png");
            gateImage = Image.createImage("/pic/game/gate.png");
        } catch (Exception e) {
        }
    }

    public static void releaseSpareManImages() {
        gateImage = null;
        spareManImage = null;
    }

    public static void loadShieldImages() {
        try {
            shieldManImage = Image.createImage("/pic/game/shieldMan.png");
            gateImage = Image.createImage("/pic/game/gate.png");
        } catch (Exception e) {
        }
    }

    public static void releaseShieldImages() {
        gateImage = null;
        shieldManImage = null;
    }

    /**
     * trickImage, darkTrickImage, tileImage and moneyImage are shared with the game group, and
     * commonBackImage and rightCursorImage with the menu group, so this release also nulls several
     * of those shared fields for the other screens.
     */
    public static void loadShopImages() {
        try {
            supplyBackImage = Image.createImage("/pic/game/supplyBack.png");
            supplyCharImage = Image.createImage("/pic/game/supplyChar.png");
            helmetImage = Image.createImage("/pic/game/helmet.png");
            trickImage = Image.createImage("/pic/game/trick.png");
            darkTrickImage = Image.createImage("/pic/game/darkTrick.png");
            levelUpImage = Image.createImage("/pic/game/levelUp.png");
            purchaseButtonImage = Image.createImage("/pic/game/purchaseButton.png");
            goAwayButtonImage = Image.createImage("/pic/game/goAwayButton.png");
            commonBackImage = Image.createImage("/pic/menu/commonBack.png");
            rightCursorImage = Image.createImage("/pic/menu/rightCursor.png");
            tileImage = Image.createImage("/pic/game/tile.png");
            moneyImage = Image.createImage("/pic/game/money.png");
        } catch (Exception e) {
        }

    }

    public static void releaseShopImages() {
        moneyImage = null;
        tileImage = null;
        rightCursorImage = null;
        commonBackImage = null;
        goAwayButtonImage = null;
        purchaseButtonImage = null;
        levelUpImage = null;
        darkTrickImage = null;
        helmetImage = null;
        supplyCharImage = null;
        supplyBackImage = null;
    }

    /**
     * scrollImage is shared with the level group and exitButtonImage with the end and fail groups;
     * releasing any one of these nulls the shared field for the others.
     */
    public static void loadPauseImages() {
        try {
            scrollImage = Image.createImage("/pic/game/scroll.png");
            resumeButtonImage = Image.createImage("/pic/game/resumeButton.png");
            pauseButtonImage = Image.createImage("/pic/game/pauseButton.png");
            exitButtonImage = Image.createImage("/pic/game/exitButton.png");
        } catch (Exception e) {
        }
    }

    public static void releasePauseImages() {
        exitButtonImage = null;
        pauseButtonImage = null;
        resumeButtonImage = null;
        scrollImage = null;
    }

    /**
     * commonBackImage is shared with the menu and shop groups.
     */
    public static void loadEndImages() {
        try {
            commonBackImage = Image.createImage("/pic/menu/commonBack.png");
            endBackImage = Image.createImage("/pic/game/endBack.png");
            endCharImage = Image.createImage("/pic/game/endChar.png");
            exitButtonImage = Image.createImage("/pic/game/exitButton.png");
        } catch (Exception e) {
        }
    }

    public static void releaseEndImages() {
        exitButtonImage = null;
        endCharImage = null;
        endBackImage = null;
    }

    public static void loadFailImages() {
        try {
            failImage = Image.createImage("/pic/game/fail.png");
            exitButtonImage = Image.createImage("/pic/game/exitButton.png");
        } catch (Exception e) {
        }
    }

    public static void releaseFailImages() {
        exitButtonImage = null;
        failImage = null;
    }

}
