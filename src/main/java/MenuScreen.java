/*
 * Drives every screen outside gameplay from one static state number that paint, update and
 * handleKey all read. The screens are two timed logos, a title menu, two scrolling text pages, a
 * score table, a toggle screen, a level picker, a sliding preface, end and fail images, and two
 * loading screens. handleKey moves selections and changes state. update advances timers and
 * animation counters. paint draws whatever the current state selects. State 12 loads a level and
 * hands frames to CityDefense through MainCanvas.screen, while state 13 saves scores and reloads
 * the menu. Image groups are released and loaded as the state changes; for example, menu images
 * are released before a level loads.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so the fields persist across visits; returning to state 3 keeps the last
 * selectedIndex, and a text page keeps its wrapped lines until loadText runs again.
 */
public final class MenuScreen {
    /**
     * Current screen number, from 1 to 13. 1 and 2 are logos, 3 is the title menu, 4 and 5 are
     * text pages, 6 to 11 are the other menu screens, and 12 and 13 are loading screens. Any other
     * value draws nothing and ignores both update and keys.
     */
    public static int state;
    /**
     * X of the five item slots, stepping 20 px leftwards, so slot 0 is the rightmost and a higher
     * selectedIndex moves the highlight left.
     */
    private static final int[] itemX = {143, 123, 103, 83, 63};
    /**
     * Menu cursor, kept within 0..6 by handleKey; its seven choices map onto five slots, with
     * indices 2, 3 and 4 sharing the middle slot.
     */
    private static int selectedIndex;
    /**
     * Arrow animation counter that update cycles through -3, -2, -1, 0, 1, 2; only its sign is
     * read, to pick one of two arrow offsets.
     */
    private static int bobPhase;
    /**
     * Index 0 is the score screen title, 1 to 3 are the column headers centred at x 29, 88 and
     * 146, and 4 is the back soft-key label.
     */
    private static final String[] headerLabels = {"\u9ad8\u5206\u6392\u884c", "\u540d\u6b21", "\u5f97\u5206", "\u5173\u5361", "\u8fd4\u56de"};
    /**
     * Either 0 or 1; any up or down key flips it.
     */
    private static int settingsIndex;
    /**
     * Level shown on the picker, wrapping within 1..GameResources.maxLevel; it is reset to
     * maxLevel each time the picker opens.
     */
    private static int selectedLevel;
    /**
     * Top y of the preface image; it is set to 173 on entry and lowered 2 px per update until it
     * reaches 31.
     */
    private static int slideY;
    /**
     * Wrapped lines of the current text page; null until loadText first runs.
     */
    private static Vector textLines;
    /**
     * Index of the first line shown on a text page; reset to 0 whenever a page opens.
     */
    private static int textScroll;
    /**
     * Number of whole lines that fit in the 149 px text area, computed by loadText.
     */
    private static int linesPerPage;

    /**
     * Each branch draws one screen and returns, so only one state is painted per call. Anchor 20
     * is TOP|LEFT, 17 is TOP|HCENTER and 3 is the centre point.
     */
    public static void paint(Graphics g) {
        if(state == 1) {
            GameResources.fillBackground(g, 0xffffff);
            // Anchor 3 centres the logo on (88, 102), the horizontal middle of the 176 px width.
            g.drawImage(GameResources.logoAImage, 88, 102, 3);
            return;
        }
        if(state == 2) {
            GameResources.fillBackground(g, 0xfbfbfb);
            g.drawImage(GameResources.logoBImage, 16, 7, 20);
            return;
        }
        if(state == 3) {
            GameResources.fillBackground(g, 0);
            g.drawImage(GameResources.titleImage, 0, 0, 20);
            paintMenuItems(g);
            return;
        }
        if(state == 4 || state == 5) {
            GameResources.fillBackground(g, 0);
            // textLines stays null until a text page has been opened, and paintText calls
            // textLines.size(), so this guard keeps a null from reaching it.
            if(textLines != null)
                paintText(g);
            return;
        }
        if(state == 6) {
            paintHighScores(g);
            return;
        }
        if(state == 7) {
            paintSettings(g);
            return;
        }
        if(state == 8) {
            paintContinue(g);
            return;
        }
        if(state == 9) {
            paintPreface(g);
            return;
        }
        if(state == 10) {
            paintEnd(g);
            return;
        }
        if(state == 11) {
            paintFail(g);
            return;
        }
        // Both loading states draw the same picture on a panel filled from y 21 to y 183 (21 +
        // 163).
        if(state == 12 || state == 13) {
            GameResources.fillBackground(g, 0);
            g.setColor(0xf37f28);
            g.fillRect(0, 21, 176, 163);
            g.drawImage(GameResources.loadingImage, 0, 74, 20);
            return;
        }
    }

    /**
     * Draws the five slots, with selItemImage in the selected slot, then a character image inside
     * a clip window, then the bobbing arrows.
     */
    private static void paintMenuItems(Graphics g) {
        if(selectedIndex == 0) {
            g.drawImage(GameResources.selItemImage, itemX[0], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[1], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[2], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[3], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[4], 119, 20);
        } else
        if(selectedIndex == 1) {
            g.drawImage(GameResources.selItemImage, itemX[1], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[0], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[2], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[3], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[4], 119, 20);
        } else
        if(selectedIndex >= 2 && selectedIndex <= 4) {
            g.drawImage(GameResources.selItemImage, itemX[2], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[0], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[1], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[3], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[4], 119, 20);
        } else
        if(selectedIndex == 5) {
            g.drawImage(GameResources.selItemImage, itemX[3], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[0], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[1], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[2], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[4], 119, 20);
        } else
        if(selectedIndex == 6) {
            g.drawImage(GameResources.selItemImage, itemX[4], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[0], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[1], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[2], 119, 20);
            g.drawImage(GameResources.itemImage, itemX[3], 119, 20);
        }
        // The window spans x 67 to 157, and the image is drawn at x 27, 47 or 67. At x 27 the
        // window shows image columns 40 to 130, and at x 67 it shows columns 0 to 90, so higher
        // indices reveal a part further to the image's left.
        g.setClip(67, 127, 91, 65);
        if(selectedIndex <= 2)
            g.drawImage(GameResources.menuCharImage, 27, 127, 20);
        else
        if(selectedIndex == 3)
            g.drawImage(GameResources.menuCharImage, 47, 127, 20);
        else
            g.drawImage(GameResources.menuCharImage, 67, 127, 20);
        // Must restore the full-screen clip (shifted by layoutTop) before the arrows, or they
        // would be clipped to the character window.
        g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        // cursor arrows bob by two pixels depending on the animation phase
        if(bobPhase >= 0) {
            // The right arrow is hidden at index 0 and the left arrow at index 6, the two ends
            // where handleKey stops moving.
            if(selectedIndex != 0)
                g.drawImage(GameResources.rightCursorImage, 166, 150, 20);
            if(selectedIndex != 6)
                g.drawImage(GameResources.leftCursorImage, 51, 150, 20);
        } else {
            // In the negative half of the cycle each arrow sits 2 px further out: x 168 instead of
            // 166 on the right, and x 49 instead of 51 on the left.
            if(selectedIndex != 0)
                g.drawImage(GameResources.rightCursorImage, 168, 150, 20);
            if(selectedIndex != 6)
                g.drawImage(GameResources.leftCursorImage, 49, 150, 20);
        }
    }

    /**
     * Draws the title, the back label, the visible lines and, when the text overflows, a
     * scrollbar; states 4 and 5 differ only in their title and text literal.
     */
    private static void paintText(Graphics g) {
        g.drawImage(GameResources.commonBackImage, 0, 0, 20);
        g.setColor(0xd0d0d0);
        // Subtracting half the font height under a TOP anchor centres the text on y 13; the same
        // offset centres the soft-key labels on y 194.
        if(state == 4)
            g.drawString("\u5173\u4e8e\u6211\u4eec", 88, 13 - GameResources.defaultFont.getHeight() / 2, 17);
        else
        if(state == 5)
            g.drawString("\u6e38\u620f\u5e2e\u52a9", 88, 13 - GameResources.defaultFont.getHeight() / 2, 17);
        // compactLayout moves the back label from the left side at x 26 to the right side at x
        // 149.
        if(!GameResources.compactLayout)
            g.drawString("\u8fd4\u56de", 26, 194 - GameResources.defaultFont.getHeight() / 2, 17);
        else
            g.drawString("\u8fd4\u56de", 149, 194 - GameResources.defaultFont.getHeight() / 2, 17);
        // This literal must stay identical to the one wrapped in loadText, because textLines,
        // textScroll and linesPerPage were all derived from that wrapping.
        if(state == 4)
            GameResources.drawTextLines(g, "\u5f00\u53d1\u5546\uff1a\n\u661f\u6cb3\u8f6f\u4ef6\u793e\n\u53d1\u884c\u5546\uff1a\n\u84dd\u6d77\u5a31\u4e50\u516c\u53f8\n\u7f51\u7ad9\u5730\u5740\uff1a\nwww.game.example\n\u7535\u5b50\u90ae\u7bb1\uff1a\nsupport@game.example\n\u5ba2\u670d\u7535\u8bdd\uff1a\n01234567890", textLines, 7, 30, 2, 149, textScroll, 0xd0d0d0);
        else
        if(state == 5)
            GameResources.drawTextLines(g, "\u6e38\u620f\u7b80\u4ecb\uff1a\n\u3000\u3000\u672c\u6e38\u620f\u5728\u624b\u673a\u4e0a\u518d\u73b0\u8840\u6218\u9493\u9c7c\u57ce\u7684\u7ecf\u5178\u6218\u5f79\u3002\u73a9\u5bb6\u63a7\u5236\u57ce\u4e2d\u7684\u5f13\u7bad\u624b\u53ca\u5404\u79cd\u6b66\u5668\u9053\u5177\u6765\u6218\u80dc\u5f3a\u5927\u7684\u654c\u4eba\u3002\n\u6e38\u620f\u89c4\u5219\uff1a\n\u3000\u3000\u73a9\u5bb6\u9700\u8981\u5728\u89c4\u5b9a\u7684\u65f6\u95f4\u5185\u5b88\u4f4f\u57ce\u6c60\uff0c\u5e76\u5c3d\u53ef\u80fd\u591a\u7684\u6d88\u706d\u654c\u4eba\u3002\u6d88\u706d\u4e0d\u540c\u7684\u654c\u4eba\u53ef\u4ee5\u83b7\u5f97\u4e0d\u540c\u6570\u91cf\u7684\u91d1\u94b1\u3002\u8fd1\u8ddd\u79bb\u6d88\u706d\u654c\u4eba\u53ef\u4ee5\u83b7\u5f971.5\u500d\u91d1\u94b1\u3002\n\u3000\u3000\u5728\u8865\u7ed9\u753b\u9762\u91cc\uff0c\u53ef\u4ee5\u9009\u62e9\u5347\u7ea7\u57ce\u9632\uff0c\u4e5f\u53ef\u4ee5\u8d2d\u4e70\u7279\u6280\u548c\u8bf7\u6c42\u63f4\u519b\u3002\u6bcf\u5173\u7684\u57ce\u9632\u90fd\u6709\u6700\u9ad8\u7684\u9650\u5236\u7ea7\u522b\uff0c\u7279\u6280\u548c\u63f4\u519b\u6bcf\u79cd\u9650\u4e70\u4e00\u4e2a\u3002\n\u6309\u952e\u64cd\u4f5c\uff1a\n\u3000\u3000\u5de6\u3001\u53f3\u65b9\u5411\u952e\u53ca4\u30016\u6570\u5b57\u952e\uff1a\u63a7\u5236\u5c4f\u5e55\u5e95\u7aef\u5149\u6807\u7684\u65b9\u5411\u3002\u5982\u679c\u6309\u952e\u65b9\u5411\u548c\u5149\u6807\u65b9\u5411\u76f8\u540c\uff0c\u5219\u5149\u6807\u4f1a\u4ee5\u4e24\u500d\u7684\u901f\u5ea6\u79fb\u52a8\u3002\n\u3000\u3000\u5f00\u706b\u952e\u53ca5\u952e\uff1a\u63a7\u5236\u5f13\u7bad\u624b\u5c04\u51fb\u3002\n\u3000\u3000\u661f\u53f7\u952e\uff1a\u5207\u6362\u5404\u79cd\u7279\u6280\u548c\u63f4\u519b\u3002\n\u3000\u3000\u4e95\u53f7\u952e\uff1a\u4f7f\u7528\u9009\u62e9\u7684\u7279\u6280\u6216\u63f4\u519b\u3002\n\u3000\u3000\u5de6\u3001\u53f3\u8f6f\u952e\uff1a\u6682\u505c\u3002", textLines, 7, 30, 2, 149, textScroll, 0xd0d0d0);
        // The scrollbar appears only when the line count exceeds linesPerPage + 1. Example: a font
        // height of 14 gives linesPerPage 149 / 16 = 9. With 21 lines the thumb is 1 + 9*149/20 =
        // 68 px tall, and at textScroll 9 its top is 30 + 9*149/20 = 97.
        if(textLines.size() > linesPerPage + 1) {
            g.setColor(0xd0d0d0);
            g.fillRect(169, 30, 2, 149);
            g.setColor(0);
            g.fillRect(169, 30 + textScroll * 149 / (textLines.size() - 1), 2, 1 + (linesPerPage * 149) / (textLines.size() - 1));
        }
    }

    /**
     * Shows five rank rows 25 px apart, at y 60, 85, 110, 135 and 160, reading highScores and
     * highScoreLevels at indices 0 to 4; both arrays need at least five entries.
     */
    private static void paintHighScores(Graphics g) {
        GameResources.fillBackground(g, 0);
        g.drawImage(GameResources.commonBackImage, 0, 0, 20);
        g.setColor(0xd0d0d0);
        g.drawString(headerLabels[0], 88, 13 - GameResources.defaultFont.getHeight() / 2, 17);
        // The outer columns are centred by subtracting half the string width under a TOP|LEFT
        // anchor, while the middle column relies on a TOP|HCENTER anchor at x 88.
        g.drawString(headerLabels[1], 29 - GameResources.defaultFont.stringWidth(headerLabels[1]) / 2, 35, 20);
        g.drawString(headerLabels[2], 88, 35, 17);
        g.drawString(headerLabels[3], 146 - GameResources.defaultFont.stringWidth(headerLabels[3]) / 2, 35, 20);
        for(int i = 0; i < 5; i++) {
            // Every rank is offset by half the width of the digit 1, not by half the width of its
            // own number.
            g.drawString(String.valueOf(i + 1), 29 - GameResources.defaultFont.stringWidth("1") / 2, 60 + i * 25, 20);
            g.drawString(String.valueOf(GameResources.highScores[i]), 88, 60 + i * 25, 17);
            g.drawString(String.valueOf(GameResources.highScoreLevels[i]), 146 - GameResources.defaultFont.stringWidth(String.valueOf(GameResources.highScoreLevels[i])) / 2, 60 + i * 25, 20);
        }
        if(!GameResources.compactLayout)
            g.drawString(headerLabels[4], 26, 194 - GameResources.defaultFont.getHeight() / 2, 17);
        else
            g.drawString(headerLabels[4], 149, 194 - GameResources.defaultFont.getHeight() / 2, 17);
    }

    /**
     * The on and off words are read from musicOn and vibrationOn at each paint, so a toggle made
     * in handleKey shows on the next frame.
     */
    private static void paintSettings(Graphics g) {
        GameResources.fillBackground(g, 0);
        g.drawImage(GameResources.commonBackImage, 0, 0, 20);
        g.setColor(0xd0d0d0);
        g.drawString("\u6e38\u620f\u8bbe\u7f6e", 88, 13 - GameResources.defaultFont.getHeight() / 2, 17);
        g.drawString("\u97f3\u4e50", 60, 85 - GameResources.defaultFont.getHeight() / 2, 17);
        g.drawString(GameResources.musicOn ? "\u5f00" : "\u5173", 120, 85 - GameResources.defaultFont.getHeight() / 2, 17);
        g.drawString("\u9707\u52a8", 60, 120 - GameResources.defaultFont.getHeight() / 2, 17);
        g.drawString(GameResources.vibrationOn ? "\u5f00" : "\u5173", 120, 120 - GameResources.defaultFont.getHeight() / 2, 17);
        // Anchor 6 (VCENTER|LEFT) places the cursor on row y 85 (index 0, musicOn) or row y 120
        // (index 1, vibrationOn).
        g.drawImage(GameResources.rightCursorImage, 30, settingsIndex != 0 ? 120 : 85, 6);
        // Under compactLayout the two soft-key labels trade sides.
        if(!GameResources.compactLayout) {
            g.drawString("\u8fd4\u56de", 26, 194 - GameResources.defaultFont.getHeight() / 2, 17);
            g.drawString("\u66f4\u6539", 149, 194 - GameResources.defaultFont.getHeight() / 2, 17);
        } else {
            g.drawString("\u8fd4\u56de", 149, 194 - GameResources.defaultFont.getHeight() / 2, 17);
            g.drawString("\u66f4\u6539", 26, 194 - GameResources.defaultFont.getHeight() / 2, 17);
        }
    }

    /**
     * Shows selectedLevel between a left arrow and a right arrow; anchor 6 centres both arrows
     * vertically on y 100, level with the centred text.
     */
    private static void paintContinue(Graphics g) {
        GameResources.fillBackground(g, 0);
        g.drawImage(GameResources.commonBackImage, 0, 0, 20);
        g.setColor(0xd0d0d0);
        g.drawString("\u7ee7\u7eed\u6e38\u620f", 88, 13 - GameResources.defaultFont.getHeight() / 2, 17);
        g.drawString("\u7b2c" + selectedLevel + "\u5173", 88, 100 - GameResources.defaultFont.getHeight() / 2, 17);
        g.drawImage(GameResources.leftCursorImage, 50, 100, 6);
        g.drawImage(GameResources.rightCursorImage, 117, 100, 6);
        if(!GameResources.compactLayout) {
            g.drawString("\u8fd4\u56de", 26, 194 - GameResources.defaultFont.getHeight() / 2, 17);
            g.drawString("\u5f00\u59cb", 149, 194 - GameResources.defaultFont.getHeight() / 2, 17);
        } else {
            g.drawString("\u8fd4\u56de", 149, 194 - GameResources.defaultFont.getHeight() / 2, 17);
            g.drawString("\u5f00\u59cb", 26, 194 - GameResources.defaultFont.getHeight() / 2, 17);
        }
    }

    /**
     * Draws the preface image so that it rises out of a fixed bottom line as update lowers slideY.
     */
    private static void paintPreface(Graphics g) {
        GameResources.fillBackground(g, 0);
        g.drawImage(GameResources.commonBackImage, 0, 0, 20);
        g.drawImage(GameResources.prefaceHeadImage, 65, 4, 20);
        // While slideY > 31 the clip runs from slideY down to y 173, so the clip is 0 px tall at
        // slideY 173 and 140 px tall at 33. At 31 the image is drawn without a clip.
        if(slideY > 31) {
            g.setClip(5, slideY, 166, 173 - slideY);
            g.drawImage(GameResources.prefaceCharImage, 5, slideY, 20);
            // Restores the full-screen clip so later drawing is not cut to the slide window.
            g.setClip(0, -GameResources.layoutTop, 176, GameResources.screenHeight);
        } else {
            g.drawImage(GameResources.prefaceCharImage, 5, slideY, 20);
        }
        // compactLayout moves the skip button from the left side (x 9) to the right side (x 133).
        if(GameResources.compactLayout)
            g.drawImage(GameResources.skipButtonImage, 133, 185, 20);
        else
            g.drawImage(GameResources.skipButtonImage, 9, 185, 20);
    }

    private static void paintEnd(Graphics g) {
        GameResources.fillBackground(g, 0);
        g.drawImage(GameResources.commonBackImage, 0, 0, 20);
        g.drawImage(GameResources.endBackImage, 2, 3, 20);
        g.drawImage(GameResources.endCharImage, 7, 86, 20);
        if(GameResources.compactLayout)
            g.drawImage(GameResources.exitButtonImage, 136, 186, 20);
        else
            g.drawImage(GameResources.exitButtonImage, 13, 186, 20);
    }

    /**
     * Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT, which pin the exit button to x 174 or x 2
     * with its bottom edge at y 204.
     */
    private static void paintFail(Graphics g) {
        GameResources.fillBackground(g, 0);
        g.drawImage(GameResources.failImage, 0, 0, 20);
        if(GameResources.compactLayout)
            g.drawImage(GameResources.exitButtonImage, 174, 204, 40);
        else
            g.drawImage(GameResources.exitButtonImage, 2, 204, 36);
    }

    /**
     * Performs one tick of the current screen. Most branches only call waitFrame with 100, and the
     * logo states call it with 1000. States 12 and 13 carry out the whole switch into a level, or
     * back to the menu, in one call.
     */
    public static void update() {
        if(state == 1) {
            GameResources.waitFrame(1000L);
            state = 2;
            return;
        }
        if(state == 2) {
            GameResources.waitFrame(1000L);
            state = 3;
            GameResources.playMusic(0);
            // Neither logo image is drawn once the state leaves 2, so both are released here as
            // the menu images load.
            GameResources.releaseLogoImages();
            GameResources.loadMenuImages();
            return;
        }
        if(state == 3) {
            // The counter wraps from 2 to -3, giving a six-tick cycle with three ticks on each
            // side of zero.
            if(bobPhase >= 2)
                bobPhase = -3;
            else
                bobPhase++;
            GameResources.waitFrame(100L);
            return;
        }
        if(state == 4) {
            GameResources.waitFrame(100L);
            return;
        }
        if(state == 5) {
            GameResources.waitFrame(100L);
            return;
        }
        if(state == 6) {
            GameResources.waitFrame(100L);
            return;
        }
        if(state == 7) {
            GameResources.waitFrame(100L);
            return;
        }
        if(state == 8) {
            GameResources.waitFrame(100L);
            return;
        }
        if(state == 9) {
            // 173 - 31 = 142 px at 2 px per tick takes 71 ticks; since 173 is odd, the steps land
            // exactly on 31 and stop there.
            if(slideY > 31)
                slideY -= 2;
            GameResources.waitFrame(100L);
            return;
        }
        if(state == 10 || state == 11) {
            GameResources.waitFrame(100L);
            return;
        }
        // currentLevel is 1-based, hence the -1 into musicIds. MainCanvas.screen=2 hands frames to
        // the game while state stays 12.
        if(state == 12) {
            GameResources.playMusic(CityDefense.musicIds[CityDefense.currentLevel - 1]);
            CityDefense.slideOffset = 6;
            GameResources.releaseLoadingImage();
            GameResources.loadLevelImages();
            CityDefense.needsInit = true;
            MainCanvas.screen = 2;
            CityDefense.sceneState = 1;
            return;
        }
        // Return path from the end and fail screens: scores are saved before the menu images
        // reload, and state 3 resumes with its previous selectedIndex.
        if(state == 13) {
            GameResources.saveScores();
            GameResources.playMusic(0);
            GameResources.loadMenuImages();
            GameResources.releaseLoadingImage();
            state = 3;
        }
    }

    /**
     * Interprets one key for the current state; each state accepts its own keys and ignores the
     * rest, and the number keys work alongside the mapped direction and soft keys.
     */
    public static void handleKey(int keyCode) {
        if(state == 3) {
            // The left key raises selectedIndex, which matches itemX, where higher indices sit
            // further left.
            if(keyCode == Canvas.KEY_NUM4 || keyCode == GameResources.leftKeyCode) {
                if(selectedIndex < 6)
                    selectedIndex++;
            } else
            if(keyCode == Canvas.KEY_NUM6 || keyCode == GameResources.rightKeyCode) {
                if(selectedIndex > 0)
                    selectedIndex--;
            } else
            if(keyCode == Canvas.KEY_NUM5 || keyCode == GameResources.fireKeyCode || keyCode == GameResources.leftSoftKeyCode)
                if(selectedIndex == 0) {
                    GameResources.playMusic(1);
                    slideY = 173;
                    state = 9;
                } else
                if(selectedIndex == 1) {
                    // The picker opens at GameResources.maxLevel, not at the level shown on the
                    // previous visit.
                    selectedLevel = GameResources.maxLevel;
                    state = 8;
                } else
                if(selectedIndex == 2)
                    state = 7;
                else
                if(selectedIndex == 3)
                    state = 6;
                else
                if(selectedIndex == 4) {
                    // state must be set before loadText runs, because loadText picks which text to
                    // wrap by reading state.
                    state = 5;
                    textScroll = 0;
                    loadText();
                } else
                if(selectedIndex == 5) {
                    state = 4;
                    textScroll = 0;
                    loadText();
                } else
                if(selectedIndex == 6)
                    MainCanvas.running = false;
        } else
        if(state == 4 || state == 5) {
            if(keyCode == Canvas.KEY_NUM2 || keyCode == GameResources.upKeyCode) {
                // Scrolls up one page, clamped at 0; with linesPerPage 9, textScroll goes from 11
                // to 2 and then from 2 to 0.
                if(textScroll > 0) {
                    textScroll -= linesPerPage;
                    if(textScroll < 0)
                        textScroll = 0;
                }
            } else
            if(keyCode == Canvas.KEY_NUM8 || keyCode == GameResources.downKeyCode) {
                // Scrolls down one page, clamped so the last page starts at size - linesPerPage -
                // 1. With 21 lines and linesPerPage 9, textScroll goes from 0 to 9, then from 9 to
                // 18, which is clamped back to 11.
                if(linesPerPage < textLines.size() - 1) {
                    textScroll += linesPerPage;
                    if(textScroll + linesPerPage > textLines.size() - 1)
                        textScroll = (textLines.size() - linesPerPage) - 1;
                }
            } else
            if(keyCode == GameResources.rightSoftKeyCode)
                state = 3;
        } else
        if(state == 6) {
            if(keyCode == GameResources.rightSoftKeyCode)
                state = 3;
        } else
        if(state == 7) {
            if(keyCode == GameResources.upKeyCode || keyCode == Canvas.KEY_NUM2 || keyCode == GameResources.downKeyCode || keyCode == Canvas.KEY_NUM8) {
                if(settingsIndex == 0)
                    settingsIndex = 1;
                else
                    settingsIndex = 0;
            } else
            if(keyCode == GameResources.fireKeyCode || keyCode == GameResources.leftSoftKeyCode || keyCode == Canvas.KEY_NUM5) {
                if(settingsIndex == 0) {
                    // Turning music on restarts track 0 at once; turning it off stops the current
                    // track.
                    GameResources.musicOn = !GameResources.musicOn;
                    if(GameResources.musicOn)
                        GameResources.playMusic(0);
                    else
                        GameResources.stopMusic();
                } else {
                    GameResources.vibrationOn = !GameResources.vibrationOn;
                    // Vibrates for 1000 ms only when vibrationOn turns on.
                    if(GameResources.vibrationOn)
                        Midlet.display.vibrate(1000);
                }
            } else
            if(keyCode == GameResources.rightSoftKeyCode)
                state = 3;
        } else
        if(state == 8) {
            // Left and right wrap the level around: with maxLevel 5, left from 1 gives 5 and right
            // from 5 gives 1.
            if(keyCode == GameResources.leftKeyCode || keyCode == Canvas.KEY_NUM4) {
                if(selectedLevel == 1)
                    selectedLevel = GameResources.maxLevel;
                else
                    selectedLevel--;
            } else
            if(keyCode == GameResources.rightKeyCode || keyCode == Canvas.KEY_NUM6) {
                if(selectedLevel == GameResources.maxLevel)
                    selectedLevel = 1;
                else
                    selectedLevel++;
            } else
            if(keyCode == GameResources.fireKeyCode || keyCode == GameResources.leftSoftKeyCode || keyCode == Canvas.KEY_NUM5) {
                // Music and menu images are dropped before the loading image loads and state 12
                // takes over; the preface branch below does the same but always starts at level 1.
                GameResources.stopMusic();
                GameResources.releaseMenuImages();
                CityDefense.currentLevel = selectedLevel;
                GameResources.loadLoadingImage();
                state = 12;
            } else
            if(keyCode == GameResources.rightSoftKeyCode)
                state = 3;
        } else
        if(state == 9) {
            // The preface accepts the right soft key, fire or 5, but not the left soft key.
            if(keyCode == GameResources.rightSoftKeyCode || keyCode == GameResources.fireKeyCode || keyCode == Canvas.KEY_NUM5) {
                GameResources.stopMusic();
                GameResources.releaseMenuImages();
                CityDefense.currentLevel = 1;
                GameResources.loadLoadingImage();
                state = 12;
            }
        } else
        if(state == 10) {
            if(keyCode == GameResources.fireKeyCode || keyCode == GameResources.rightSoftKeyCode || keyCode == Canvas.KEY_NUM5) {
                // The end and fail screens each release their own images, then state 13 brings
                // back the menu.
                GameResources.releaseEndImages();
                GameResources.stopMusic();
                GameResources.loadLoadingImage();
                state = 13;
            }
        } else
        if(state == 11) {
            if(keyCode == GameResources.fireKeyCode || keyCode == GameResources.rightSoftKeyCode || keyCode == Canvas.KEY_NUM5) {
                GameResources.releaseFailImages();
                GameResources.stopMusic();
                GameResources.loadLoadingImage();
                state = 13;
            }
        }
    }

    /**
     * Recomputes linesPerPage from the current font, then wraps the text for state 4 or 5 to 155
     * px; any other state leaves textLines unchanged.
     */
    private static void loadText() {
        // Each line takes the font height plus a 2 px gap; with a height of 14 that gives 149 / 16
        // = 9 lines.
        linesPerPage = 149 / (GameResources.defaultFont.getHeight() + 2);
        if(state == 4) {
            textLines = GameResources.wrapText("\u5f00\u53d1\u5546\uff1a\n\u661f\u6cb3\u8f6f\u4ef6\u793e\n\u53d1\u884c\u5546\uff1a\n\u84dd\u6d77\u5a31\u4e50\u516c\u53f8\n\u7f51\u7ad9\u5730\u5740\uff1a\nwww.game.example\n\u7535\u5b50\u90ae\u7bb1\uff1a\nsupport@game.example\n\u5ba2\u670d\u7535\u8bdd\uff1a\n01234567890", 155);
        } else
        if(state == 5)
            textLines = GameResources.wrapText("\u6e38\u620f\u7b80\u4ecb\uff1a\n\u3000\u3000\u672c\u6e38\u620f\u5728\u624b\u673a\u4e0a\u518d\u73b0\u8840\u6218\u9493\u9c7c\u57ce\u7684\u7ecf\u5178\u6218\u5f79\u3002\u73a9\u5bb6\u63a7\u5236\u57ce\u4e2d\u7684\u5f13\u7bad\u624b\u53ca\u5404\u79cd\u6b66\u5668\u9053\u5177\u6765\u6218\u80dc\u5f3a\u5927\u7684\u654c\u4eba\u3002\n\u6e38\u620f\u89c4\u5219\uff1a\n\u3000\u3000\u73a9\u5bb6\u9700\u8981\u5728\u89c4\u5b9a\u7684\u65f6\u95f4\u5185\u5b88\u4f4f\u57ce\u6c60\uff0c\u5e76\u5c3d\u53ef\u80fd\u591a\u7684\u6d88\u706d\u654c\u4eba\u3002\u6d88\u706d\u4e0d\u540c\u7684\u654c\u4eba\u53ef\u4ee5\u83b7\u5f97\u4e0d\u540c\u6570\u91cf\u7684\u91d1\u94b1\u3002\u8fd1\u8ddd\u79bb\u6d88\u706d\u654c\u4eba\u53ef\u4ee5\u83b7\u5f971.5\u500d\u91d1\u94b1\u3002\n\u3000\u3000\u5728\u8865\u7ed9\u753b\u9762\u91cc\uff0c\u53ef\u4ee5\u9009\u62e9\u5347\u7ea7\u57ce\u9632\uff0c\u4e5f\u53ef\u4ee5\u8d2d\u4e70\u7279\u6280\u548c\u8bf7\u6c42\u63f4\u519b\u3002\u6bcf\u5173\u7684\u57ce\u9632\u90fd\u6709\u6700\u9ad8\u7684\u9650\u5236\u7ea7\u522b\uff0c\u7279\u6280\u548c\u63f4\u519b\u6bcf\u79cd\u9650\u4e70\u4e00\u4e2a\u3002\n\u6309\u952e\u64cd\u4f5c\uff1a\n\u3000\u3000\u5de6\u3001\u53f3\u65b9\u5411\u952e\u53ca4\u30016\u6570\u5b57\u952e\uff1a\u63a7\u5236\u5c4f\u5e55\u5e95\u7aef\u5149\u6807\u7684\u65b9\u5411\u3002\u5982\u679c\u6309\u952e\u65b9\u5411\u548c\u5149\u6807\u65b9\u5411\u76f8\u540c\uff0c\u5219\u5149\u6807\u4f1a\u4ee5\u4e24\u500d\u7684\u901f\u5ea6\u79fb\u52a8\u3002\n\u3000\u3000\u5f00\u706b\u952e\u53ca5\u952e\uff1a\u63a7\u5236\u5f13\u7bad\u624b\u5c04\u51fb\u3002\n\u3000\u3000\u661f\u53f7\u952e\uff1a\u5207\u6362\u5404\u79cd\u7279\u6280\u548c\u63f4\u519b\u3002\n\u3000\u3000\u4e95\u53f7\u952e\uff1a\u4f7f\u7528\u9009\u62e9\u7684\u7279\u6280\u6216\u63f4\u519b\u3002\n\u3000\u3000\u5de6\u3001\u53f3\u8f6f\u952e\uff1a\u6682\u505c\u3002", 155);
    }
}
