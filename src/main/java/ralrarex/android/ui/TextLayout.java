/*
 * Turns marked-up text into positioned runs and draws them with a typewriter-style reveal. layout
 * reads tags for colour, size, style, blinking, alignment and outline, wraps words to wrapWidth,
 * aligns lines and applies vertical alignment; setText runs it and, with autoShrink, repeats it at
 * smaller sizes until the text fits wrapHeight. drawScrolled re-lays out when the graphics scale
 * changes, clips to the box and shows revealProgress/1000 characters, which advanceReveal grows
 * while also stepping blink phases. Static helpers keep recent layouts in a ring cache. Box, font
 * size, colour, spacing and alignment reach the runs only at the next layout, which setText
 * performs.
 */
package ralrarex.android.ui;

import ext.util.Lib;

import ralrarex.android.util.FastVector;
import ralrarex.android.util.Language;
import ralrarex.android.util.StringUtil;

public class TextLayout {
    /**
     * Thousandths of a character added to revealProgress per advanceReveal; the default 1000
     * reveals one character per call.
     */
    private int revealSpeed;
    private int color;
    /**
     * Number of characters stored in runs after layout; tags, newlines and dropped spaces are not
     * counted.
     */
    private int charCount;
    private float density;
    /**
     * Revealed characters times 1000, capped at charCount * 1000; -1 counts as fully revealed.
     */
    private int revealProgress;
    /**
     * Nonzero enables the red shrink warning in drawScrolled; -1 means compare against the base
     * font's pixel size.
     */
    private int borderWidth;
    /**
     * Widest line in pixels from the last layout.
     */
    private float measuredWidth;
    private int lineSpacing;
    /**
     * Bits 1, 2 and 4 pick left, centre or right; 16, 32 and 64 pick top, middle or bottom. The
     * default 17 is left and top.
     */
    private int alignment;
    /**
     * Filled by layout; each run is a stretch of one line sharing font, colour, blink and outline.
     */
    private TextRun[] runs = new TextRun[0];
    /**
     * When true, setText shrinks the font until the text fits wrapHeight.
     */
    private boolean autoShrink;
    private String text;
    /**
     * Hash of text, used as the fast first test in the static cache lookup.
     */
    private int textHash;
    /**
     * Base font; tags and shrinking work on copies, and setText puts back its pre-shrink copy.
     */
    private Font font;
    /**
     * -1 means no bound in that direction: no wrapping or clipping, and alignment positions text
     * around the given point.
     */
    private float wrapWidth;
    private float wrapHeight;
    /**
     * When true, an ideographic comma or full stop never starts a new line.
     */
    private boolean punctuationWrap;
    /**
     * Position in this array is the tag's meaning in layout: 0 colour, 1 end colour, 2 size, 3 end
     * size, 4 style, 5 end style, 6 blink, 7 end blink, 8 position, 9 outline, 10 end outline.
     * Entries with '=' match any tag sharing the text up to and including '='.
     */
    private static final String[] markupTags = {
        "<co=>", "</co>", "<si=>", "</si>", "<st=>", "</st>", "<bl=>", "</bl>", "<po=>", "<bo=>", "</bo>"
    };
    /**
     * Ring of eight recent layouts for the static helpers; cacheIndex is the next slot to
     * overwrite, so entries are replaced in creation order whatever their hits.
     */
    private static TextLayout[] cache = new TextLayout[8];
    private static int cacheIndex = 0;

    /**
     * Draws inside a w by h box; pass -1 for an unbounded side.
     */
    public static void drawText(Graphics g, String str, float x, float y, float w, float h, int col, int lineSpacing, int align) {
        drawFormatted(null, g, str, x, y, w, h, col, lineSpacing, align);
    }

    public static void drawSimpleText(Graphics g, String str, int x, int y, int col) {
        // With an unbounded box and alignment 2 (centre, no vertical bits, so top), each line is
        // centred on x: a 60-pixel line starts at x - 30.
        drawFormatted(null, g, str, x, y, -1.0f, -1.0f, col, 0, 2);
    }

    /**
     * Draws a cached layout that matches every parameter, otherwise builds, caches and draws a new
     * one.
     */
    private static void drawFormatted(TextFormat fmt, Graphics g, String str, float x, float y, float w, float h, int col, int lineSpacing, int align) {
        Font savedFont = g.getDefaultFont();
        float cacheDensity = g.getScale();
        int savedSize = -1;
        // The format's font size is set on the graphics default font only for this call; savedSize
        // records the old index for restoring at the end and stays -1 when nothing changed.
        if (!Language.isJapanese() && fmt != null) {
            savedSize = -1;
            if (fmt.getFontSize() != -1) {
                int i = fmt.getFontSize();
                Font f1 = savedFont;
                if (i != f1.getSizeIndex()) {
                    i = savedFont.getSizeIndex();
                    savedSize = i;
                    i = fmt.getFontSize();
                    savedFont.setSize(i);
                }
            }
            // The 0.01 nudge before truncating absorbs float error, so 9.996 becomes 10 rather
            // than 9.
            x = (int) (fmt.transformX(x) + 0.01f);
            y = (int) (fmt.transformY(y) + 0.01f);
            align = fmt.transformAlignment(align);
        }
        int useSize = savedFont.getSizeIndex();
        int cachedFound = -1;
        int cachedIndex = 0;
        // Cheap tests run first: hash, then length, then equals, then width, height, colour,
        // spacing, alignment, font size index and density; the first full match wins.
        while (cachedIndex < cache.length) {
            int hash = str.hashCode();
            int hashMatch = 0;
            if (cache[cachedIndex] != null && cache[cachedIndex].textHash == hash) {
                hashMatch = 1;
            }
            int textMatch = 0;
            if (hashMatch != 0) {
                String cachedText = cache[cachedIndex].text;
                String text = str;
                if (cachedText.length() == text.length()) {
                    String cachedText2 = cache[cachedIndex].text;
                    String text2 = str;
                    if (cachedText2.equals(text2)) {
                        textMatch = 1;
                    }
                }
            }
            int allMatch = 0;
            if (textMatch != 0) {
                float cw = cache[cachedIndex].wrapWidth;
                float pw = w;
                if (cw == pw) {
                    float ch = cache[cachedIndex].wrapHeight;
                    float ph = h;
                    if (ch == ph) {
                        int cc = cache[cachedIndex].color;
                        int colValue = col;
                        if (cc == colValue) {
                            int cl = cache[cachedIndex].lineSpacing;
                            int lsValue = lineSpacing;
                            if (cl == lsValue) {
                                int calg = cache[cachedIndex].alignment;
                                int algValue = align;
                                if (calg == algValue && cache[cachedIndex].font.getSizeIndex() == useSize) {
                                    float cd = cache[cachedIndex].density;
                                    float currentDensity = cacheDensity;
                                    if (cd == currentDensity) {
                                        allMatch = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (allMatch != 0) {
                cachedFound = cachedIndex;
                break;
            }
            cachedIndex++;
        }
        TextLayout layout = null;
        if (cachedFound != -1) {
            layout = cache[cachedFound];
        }
        if (layout != null) {
            layout.draw(g, x, y);
        } else {
            // Cached layouts always use autoShrink, whatever the language. Box and font size are
            // set before setText because setText lays out and shrinks at once; resetReveal then
            // shows the whole text immediately.
            TextLayout fresh = new TextLayout(true);
            fresh.density = cacheDensity;
            fresh.setSize(w, h);
            fresh.setFontSize(savedFont.getSizeIndex());
            fresh.color = col;
            fresh.lineSpacing = lineSpacing;
            fresh.alignment = align;
            fresh.setText(str);
            fresh.resetReveal();
            // The evicted layout's fonts are released before its slot is reused.
            if (cache[cacheIndex] != null) {
                TextLayout clearEntry = cache[cacheIndex];
                for (int ri = clearEntry.runs.length - 1; ri >= 0; ri--) {
                    clearEntry.runs[ri].font.release();
                    clearEntry.runs[ri].font = null;
                    clearEntry.runs[ri].content = null;
                    clearEntry.runs[ri] = null;
                }
                clearEntry.font.release();
                clearEntry.font = null;
                clearEntry.text = "";
            }
            cache[cacheIndex] = fresh;
            // After slot 7 the ring wraps back to 0.
            int nextIndex = (cacheIndex + 1) % cache.length;
            cacheIndex = nextIndex;
            fresh.draw(g, x, y);
        }
        // Puts back the default font size changed for the format.
        if (savedSize != -1) {
            int restoreSize = savedSize;
            Font f2 = savedFont;
            f2.setSize(restoreSize);
        }
    }

    /**
     * Same as drawSimpleText but lets fmt adjust size, position and alignment.
     */
    public static void drawWithFormat(TextFormat fmt, Graphics g, String str, float x, float y, int col) {
        drawFormatted(fmt, g, str, x, y, -1.0f, -1.0f, col, 0, 2);
    }

    public TextLayout() {
        // Shrinking to fit is on only when the language is not Japanese.
        this(!Language.isJapanese());
    }

    private TextLayout(boolean shrinkToFit) {
        font = new Font();
        color = Graphics.toOpaqueColor(0, 0, 0);
        text = "";
        textHash = text.hashCode();
        revealProgress = 0;
        wrapWidth = -1.0f;
        wrapHeight = -1.0f;
        revealSpeed = 1000;
        lineSpacing = 0;
        measuredWidth = 0.0f;
        alignment = 17;
        punctuationWrap = false;
        // Scale the runs are measured at; drawScrolled re-lays out when it differs from the
        // graphics scale.
        density = IApplication.getInstance().getDensity();
        autoShrink = shrinkToFit;
    }

    /**
     * Rebuilds runs from text with the current box, font, colour, spacing, alignment and density.
     * Horizontal placement happens as each line closes; vertical alignment shifts all runs at the
     * end.
     */
    public final void layout() {
        if (text.length() == 0) {
            runs = new TextRun[0];
            return;
        }
        int blinkRate = 0;
        int currentColor = color;
        int hAlign = alignment & 7;
        int vAlign = alignment & 112;
        // Tags change this scaled copy, so the base font stays untouched.
        Font currentFont = new Font(font);
        currentFont.setScale(density);
        // Grows when a size tag selects a bigger font and resets after each wrap.
        int lineHeight = font.getPixelSize();
        float curY = 0.0f;
        float lineW = 0.0f;
        int runStartIdx = 0;
        measuredWidth = 0.0f;
        // After translation, <br> becomes a newline and wraps like one.
        String str = StringUtil.replaceAll(Language.translate(text), "<br>", "\n");
        boolean wordStart = true;
        boolean isFirstChar = true;
        int runOutlineColor = -1;
        TextRun run = null;
        FastVector lineRuns = new FastVector();
        int pos = 0;
        while (pos < str.length()) {
            char ch = str.charAt(pos);
            if (ch == '<') {
                int tagEnd = str.indexOf('>', pos);
                // Without a closing '>', the '<' is drawn as ordinary text.
                if (tagEnd != -1) {
                    int tagLen = tagEnd - pos;
                    if (tagLen > 32) {
                        // an overlong tag only loses its '<'
                        pos++;
                        continue;
                    }
                    String tagStr = str.substring(pos, tagEnd + 1);
                    int tagIndex = 0;
                    boolean matched = false;
                    // An exact match is tried first, then a prefix match up to '=', so "<si=3>"
                    // matches "<si=>" at index 2. An unknown tag is not consumed and its
                    // characters are drawn as text.
                    while (tagIndex < markupTags.length) {
                        String tagEntryCopy = markupTags[tagIndex];
                        int cmp = tagEntryCopy.compareTo(tagStr);
                        boolean isExact = cmp == 0;
                        if (isExact) {
                            matched = true;
                            break;
                        }
                        String tagEntryPrefix = markupTags[tagIndex];
                        int eqPos = tagEntryPrefix.indexOf('=');
                        if (eqPos != -1) {
                            int tagEqPos = tagStr.indexOf('=');
                            if (tagEqPos != -1) {
                                String tagEntryPrefixCheck = markupTags[tagIndex];
                                int prefixLen = tagEntryPrefixCheck.indexOf('=') + 1;
                                String prefix = markupTags[tagIndex].substring(0, prefixLen);
                                boolean startsOk = tagStr.startsWith(prefix);
                                if (startsOk) {
                                    matched = true;
                                    break;
                                }
                            }
                        }
                        tagIndex++;
                    }
                    if (matched) {
                        int intArgVal = 0;
                        int hexArgVal = 0;
                        String argStr = "";
                        // The text between '=' and '>' is parsed both as decimal and as hex, each
                        // left at 0 on failure: "<si=12>" gives 12 and 0x12, "<co=ff8800>" gives 0
                        // and 0xFF8800.
                        if (tagStr.indexOf('=') != -1) {
                            int eqIdx = tagStr.indexOf('=');
                            int sliceStart = eqIdx + 1;
                            int sliceEnd = tagStr.length() - 1;
                            argStr = tagStr.substring(sliceStart, sliceEnd);
                            try {
                                intArgVal = Integer.parseInt(argStr);
                            } catch (Exception exc1) {}
                            try {
                                hexArgVal = Integer.parseInt(argStr, 16);
                            } catch (Exception exc2) {}
                            boolean isColorTag = tagIndex == 0;
                            if (isColorTag) {
                                boolean hexZero = hexArgVal == 0;
                                // The comma form is tried only when the hex value is 0:
                                // "255,128,0" fails hex parsing, then builds 0xFF8000.
                                if (hexZero) {
                                    int commaIdx = argStr.indexOf(',');
                                    boolean hasComma = commaIdx != -1;
                                    if (hasComma) {
                                        // "r,g,b" in decimal
                                        String[] parts = StringUtil.splitTrimmed(argStr, ",");
                                        int partsLen = parts.length;
                                        if (partsLen > 0) {
                                            hexArgVal |= Integer.parseInt(parts[0]) << 16;
                                        }
                                        int partsLen2 = parts.length;
                                        if (1 < partsLen2) {
                                            hexArgVal |= Integer.parseInt(parts[1]) << 8;
                                        }
                                        int partsLen3 = parts.length;
                                        if (2 < partsLen3) {
                                            hexArgVal |= Integer.parseInt(parts[2]) << 0;
                                        }
                                    }
                                }
                            }
                        }
                        boolean matchedTagIdx0 = tagIndex == 0;
                        if (matchedTagIdx0) {
                            currentColor = Graphics.toOpaqueColor(hexArgVal >> 16 & 255, hexArgVal >> 8 & 255, hexArgVal >> 0 & 255);
                        } else {
                            boolean matchedTagIdx1 = tagIndex == 1;
                            if (matchedTagIdx1) {
                                currentColor = color;
                            } else {
                                boolean matchedTagIdx2 = tagIndex == 2;
                                // Line height only grows here, so mixed sizes on one line share
                                // the tallest.
                                if (matchedTagIdx2) {
                                    currentFont.setSize(intArgVal);
                                    int curPixel = currentFont.getPixelSize();
                                    boolean isLarger = lineHeight < curPixel;
                                    if (isLarger) {
                                        lineHeight = currentFont.getPixelSize();
                                    }
                                } else {
                                    boolean matchedTagIdx3 = tagIndex == 3;
                                    if (matchedTagIdx3) {
                                        int savedSize = font.getSizeIndex();
                                        currentFont.setSize(savedSize);
                                        int curPixel2 = currentFont.getPixelSize();
                                        boolean isLarger2 = lineHeight < curPixel2;
                                        if (isLarger2) {
                                            lineHeight = currentFont.getPixelSize();
                                        }
                                    } else {
                                        boolean matchedTagIdx4 = tagIndex == 4;
                                        if (matchedTagIdx4) {
                                            currentFont.setStyle(intArgVal);
                                        } else {
                                            boolean matchedTagIdx5 = tagIndex == 5;
                                            if (matchedTagIdx5) {
                                                int origStyle = font.getStyle();
                                                currentFont.setStyle(origStyle);
                                            } else {
                                                boolean matchedTagIdx6 = tagIndex == 6;
                                                if (matchedTagIdx6) {
                                                    blinkRate = intArgVal;
                                                } else {
                                                    boolean matchedTagIdx7 = tagIndex == 7;
                                                    if (matchedTagIdx7) {
                                                        blinkRate = 0;
                                                    } else {
                                                        boolean matchedTagIdx8 = tagIndex == 8;
                                                        if (matchedTagIdx8) {
                                                            // Later letters win: "lr" gives right and "tb" gives
                                                            // bottom. Resetting curY starts the following lines
                                                            // again at the layout's top. The horizontal value is
                                                            // read when the current line closes, so it affects
                                                            // that whole line.
                                                            int lPos = argStr.indexOf('l');
                                                            boolean hasL = lPos != -1;
                                                            if (hasL) {
                                                                hAlign = 1;
                                                            }
                                                            int cPos = argStr.indexOf('c');
                                                            boolean hasC = cPos != -1;
                                                            if (hasC) {
                                                                hAlign = 2;
                                                            }
                                                            int rPos = argStr.indexOf('r');
                                                            boolean hasR = rPos != -1;
                                                            if (hasR) {
                                                                hAlign = 4;
                                                            }
                                                            int tPos = argStr.indexOf('t');
                                                            boolean hasT = tPos != -1;
                                                            if (hasT) {
                                                                vAlign = 16;
                                                            }
                                                            int mPos = argStr.indexOf('m');
                                                            boolean hasM = mPos != -1;
                                                            if (hasM) {
                                                                vAlign = 32;
                                                            }
                                                            int bPos = argStr.indexOf('b');
                                                            boolean hasB = bPos != -1;
                                                            if (hasB) {
                                                                vAlign = 64;
                                                            }
                                                            curY = 0.0f;
                                                        } else {
                                                            boolean matchedTagIdx9 = tagIndex == 9;
                                                            // The outline colour takes only the hex form.
                                                            if (matchedTagIdx9) {
                                                                int rVal = hexArgVal >> 16 & 255;
                                                                int gVal = hexArgVal >> 8 & 255;
                                                                int bVal = hexArgVal >> 0 & 255;
                                                                runOutlineColor = Graphics.toOpaqueColor(rVal, gVal, bVal);
                                                            } else {
                                                                int matchedTagIdx10 = tagIndex;
                                                                if (matchedTagIdx10 == 10) {
                                                                    runOutlineColor = -1;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Any recognised tag ends the current run, so the next visible character
                        // opens a new one with the new settings.
                        isFirstChar = true;
                        pos = tagEnd + 1;
                        continue;
                    }
                }
            }
            // normal char handling
            float charW = 0.0f;
            // Newline and carriage return get zero width and so are never stored in a run.
            boolean isNewline = ch == '\n';
            if (!isNewline) {
                boolean isCR = ch == '\r';
                if (!isCR) {
                    charW += currentFont.measureWidth(String.valueOf(ch));
                }
            }
            boolean forceWrap = ch == '\n';
            // Read only when the width is bounded; the character wraps if adding it would pass
            // wrapWidth.
            boolean wrapFits = lineW + charW <= wrapWidth - 0.0f;
            boolean doWrap = false;
            if (forceWrap) {
                doWrap = true;
            }
            if (wrapWidth != -1.0f) {
                if (!wrapFits) {
                    doWrap = true;
                }
            }
            // If the punctuation would have wrapped, it gets zero width and is not added, so no
            // line starts with it.
            if (punctuationWrap) {
                boolean isKutoten = ch == 12290;
                boolean isTouten = ch == 12289;
                if (isKutoten || isTouten) {
                    if (doWrap) { charW = 0.0f; }
                    doWrap = false;
                }
            }
            boolean isJa2 = Language.isJapanese();
            if (!isJa2) {
                // Word wrapping is checked only at the start of the text and after a space: the
                // word up to the next space, newline or <br> is measured with known tags skipped,
                // and the line wraps before it if it would not fit. With lineW 90, wrapWidth 100
                // and a 25-pixel word, 115 exceeds 100 and the word moves down.
                if (wordStart) {
                    boolean notSpace = ch != 32;
                    if (notSpace) {
                        int wordEnd = str.length();
                        int idx = pos;
                        while (idx < str.length()) {
                            boolean isSpace = str.charAt(idx) == 32;
                            boolean isNewlineStr = str.charAt(idx) == 10;
                            boolean isBrTag = str.startsWith("<br>", idx);
                            if (isSpace || isNewlineStr || isBrTag) {
                                wordEnd = idx;
                                break;
                            }
                            idx = idx + 1;
                        }
                        int wordLen = wordEnd - pos;
                        boolean hasWordLen = wordLen > 0;
                        if (hasWordLen) {
                            int idx2 = pos;
                            float wordW = 0.0f;
                            while (idx2 < wordEnd) {
                                char wch = str.charAt(idx2);
                                boolean isTagStart = wch == 60;
                                boolean isColorTag = str.startsWith("<co=", idx2);
                                boolean isSizeTag = str.startsWith("<si=", idx2);
                                boolean isStyleTag = str.startsWith("<st=", idx2);
                                boolean isSyncTag = str.startsWith("<po=", idx2);
                                boolean isBlinkTag = str.startsWith("<bl=", idx2);
                                boolean isOutlineTag = str.startsWith("<bo=", idx2);
                                boolean isCloseTag = str.startsWith("</", idx2);
                                boolean isBrTag2 = str.startsWith("<br>", idx2);
                                boolean isKnownTag = isColorTag || isSizeTag || isStyleTag || isSyncTag || isBlinkTag || isOutlineTag || isCloseTag || isBrTag2;
                                // idx2 jumps to the '>' and the increment moves past it, so tag
                                // text adds no width.
                                if (isTagStart && isKnownTag) {
                                    int closeBracket = str.indexOf('>', idx2 + 1);
                                    boolean hasBracket = closeBracket != -1;
                                    if (hasBracket) {
                                        idx2 = closeBracket;
                                    } else {
                                        wordW += currentFont.measureWidth(String.valueOf(wch));
                                    }
                                } else {
                                    wordW += currentFont.measureWidth(String.valueOf(wch));
                                }
                                idx2++;
                            }
                            boolean overflow = wrapWidth != -1.0f;
                            if (overflow) {
                                boolean wordOverflows = lineW + wordW > wrapWidth - 0.0f;
                                if (wordOverflows) {
                                    doWrap = true;
                                }
                            }
                        }
                        wordStart = false;
                    }
                }
            }
            boolean isJa3 = Language.isJapanese();
            if (!isJa3) {
                boolean isSpaceChar = ch == 32;
                // A space that triggers a wrap gets zero width and is dropped, so the new line
                // does not begin with it.
                if (isSpaceChar) {
                    wordStart = true;
                    boolean shouldZeroW = doWrap;
                    if (shouldZeroW) { charW = 0.0f; }
                }
            }
            // Closes the line. Centre: (wrapWidth - lineW) / 2, so a 120-pixel line in a 200-pixel
            // box starts at 40; unbounded, -lineW / 2. Right: wrapWidth - lineW, or -lineW
            // unbounded. Left stays 0.
            if (doWrap) {
                float offsetX = 0.0f;
                boolean isHCenterH = hAlign == 2;
                if (isHCenterH) {
                    boolean ww2 = wrapWidth == -1.0f;
                    if (ww2) {
                        offsetX = 0.0f - lineW / 2.0f;
                    } else {
                        offsetX = 0.0f + (wrapWidth - 0.0f) / 2.0f - lineW / 2.0f;
                    }
                }
                boolean isRightAlign = hAlign == 4;
                if (isRightAlign) {
                    boolean ww3 = wrapWidth == -1.0f;
                    if (ww3) {
                        offsetX -= lineW;
                    } else {
                        offsetX = wrapWidth - lineW;
                    }
                }
                // Runs are placed left to right from the offset, each centred vertically in the
                // line with integer division: a 16-pixel run in a 24-pixel line sits 4 pixels
                // down.
                for (int ri = runStartIdx; ri < lineRuns.size(); ri++) {
                    TextRun rr = (TextRun) lineRuns.get(ri);
                    rr.offsetX = offsetX;
                    int runPixel = rr.font.getPixelSize();
                    int yOffset = (lineHeight - runPixel) / 2;
                    float newOffsetY = yOffset + curY;
                    rr.offsetY = newOffsetY;
                    float runW = rr.lineWidth;
                    offsetX += runW;
                }
                runStartIdx = lineRuns.size();
                curY += lineHeight + lineSpacing;
                lineHeight = currentFont.getPixelSize();
                lineW = 0.0f;
                // Forcing a new run lets the character that caused the wrap, unless it is a
                // newline, begin the next line.
                isFirstChar = true;
            }
            // A run is created only at the first visible character after a tag or a wrap.
            boolean charHasWidth = charW > 0.0f;
            if (charHasWidth) {
                if (isFirstChar) {
                    TextRun newRun = new TextRun(currentFont, currentColor, blinkRate);
                    run = newRun;
                    run.outlineColor = runOutlineColor;
                    lineRuns.add(run);
                    isFirstChar = false;
                }
            }
            boolean charHasWidth2 = charW > 0.0f;
            if (charHasWidth2) {
                // Appends the character and its width; measuredWidth keeps the widest line seen.
                String oldContent = run.content;
                String charStr = String.valueOf(ch);
                run.content = oldContent + charStr;
                float rw = run.lineWidth;
                float rAdd = rw + charW;
                run.lineWidth = rAdd;
                float lw2 = lineW + charW;
                lineW = lw2;
                float mw = measuredWidth;
                boolean wider = mw < lineW;
                if (wider) {
                    measuredWidth = lineW;
                }
            }
            pos = pos + 1;
        }
        // Closes the last line like a wrap, but adds no lineSpacing below it.
        boolean hasRemaining = runStartIdx < lineRuns.size();
        if (hasRemaining) {
            float offsetX2 = 0.0f;
            boolean isHCenter2 = hAlign == 2;
            if (isHCenter2) {
                boolean ww5 = wrapWidth == -1.0f;
                if (ww5) {
                    offsetX2 = 0.0f - lineW / 2.0f;
                } else {
                    offsetX2 = 0.0f + (wrapWidth - 0.0f) / 2.0f - lineW / 2.0f;
                }
            }
            boolean isRightAlign2 = hAlign == 4;
            if (isRightAlign2) {
                boolean ww6 = wrapWidth == -1.0f;
                if (ww6) {
                    offsetX2 -= lineW;
                } else {
                    offsetX2 = wrapWidth - lineW;
                }
            }
            for (int ri2 = runStartIdx; ri2 < lineRuns.size(); ri2++) {
                TextRun rr2 = (TextRun) lineRuns.get(ri2);
                rr2.offsetX = offsetX2;
                int runPixel2 = rr2.font.getPixelSize();
                int yOffset2 = (lineHeight - runPixel2) / 2;
                float newOffsetY2 = yOffset2 + curY;
                rr2.offsetY = newOffsetY2;
                float runW2 = rr2.lineWidth;
                offsetX2 += runW2;
            }
            curY += lineHeight;
        }
        float totalH = 0.0f;
        // Middle: (wrapHeight - curY) / 2, so 60 pixels of text in a 100-pixel box start 20 down;
        // unbounded, -curY / 2 centres on y. Bottom uses wrapHeight - curY or -curY. Top adds
        // nothing.
        boolean isVCenter = vAlign == 32;
        if (isVCenter) {
            boolean wh1 = wrapHeight == -1.0f;
            if (wh1) {
                totalH = -curY / 2.0f;
            } else {
                totalH = (wrapHeight - curY) / 2.0f;
            }
        } else {
            boolean isVBottom = vAlign == 64;
            if (isVBottom) {
                boolean wh2 = wrapHeight == -1.0f;
                if (wh2) {
                    totalH = -curY;
                } else {
                    totalH = wrapHeight - curY;
                }
            }
        }
        boolean negativeOffset = false;
        // With a bounded height, text taller than the box is pinned to the top rather than pushed
        // above it; unbounded negatives are kept.
        if (wrapHeight != -1.0f) {
            boolean totalNeg = totalH < 0.0f;
            if (totalNeg) {
                negativeOffset = true;
            }
        }
        if (negativeOffset) {
            totalH = 0.0f;
        }
        // Copies the runs into the array while adding the vertical shift to each.
        runs = new TextRun[lineRuns.size()];
        for (int ri3 = 0; ri3 < runs.length; ri3++) {
            runs[ri3] = (TextRun) lineRuns.get(ri3);
            TextRun r3 = runs[ri3];
            float yf = r3.offsetY;
            float newY = yf + totalH;
            r3.offsetY = newY;
        }
    }

    public final String getText() {
        return text;
    }

    public final void setSize(float w, float h) {
        wrapWidth = w;
        wrapHeight = h;
    }

    /**
     * Non-Japanese text is revealed 1.5 times faster, in integer arithmetic: 1000 becomes 1500 and
     * 333 becomes 499.
     */
    public final void setRevealSpeed(int speed) {
        revealSpeed = speed;
        boolean notJapanese = !Language.isJapanese();
        if (notJapanese) {
            revealSpeed = revealSpeed * 3 / 2;
        }
    }

    /**
     * Null becomes "". The reveal restarts at 0, so the text is hidden until advanceReveal or
     * resetReveal.
     */
    public final void setText(String str) {
        text = str;
        boolean nullText = str == null;
        if (nullText) {
            text = "";
        }
        String currentText = text;
        textHash = currentText.hashCode();
        revealProgress = 0;
        layout();
        // Copied before shrinking so the base font can be put back at the end.
        Font fontBackup = new Font(font);
        if (autoShrink) {
            boolean hasWrap = wrapHeight > 0.0f;
            if (hasWrap) {
                while (true) {
                    // One pixel of tolerance: shrink while the text is taller than wrapHeight + 1,
                    // one step down from the current pixel size each pass, stopping once the new
                    // size is 3.
                    float checkVal = wrapHeight + 1.0f;
                    float textH = getTextHeight();
                    boolean shouldShrink = checkVal < textH;
                    if (!shouldShrink) {
                        break;
                    }
                    int curSize = font.getPixelSize();
                    int newSize = curSize - 1;
                    font.setSize(newSize);
                    layout();
                    boolean atMinSize = newSize == 3;
                    if (atMinSize) {
                        break;
                    }
                }
                // If shrinking could not make it fit, the box grows to the text so the clip in
                // drawScrolled does not cut lines off.
                boolean stillTooSmall = wrapHeight < getTextHeight();
                if (stillTooSmall) {
                    wrapHeight = getTextHeight();
                }
            }
        }
        // Counts only characters stored in runs, which is what the reveal measures against.
        charCount = 0;
        for (int i = 0; i < runs.length; i++) {
            int runLen = runs[i].content.length();
            charCount = charCount + runLen;
        }
        // Runs keep their own shrunk font copies; the base font returns to its pre-shrink size,
        // which also keeps the cache key's font size equal to the requested one.
        font = fontBackup;
    }

    public final void draw(Graphics g, float x, float y) {
        drawScrolled(g, x, y, 0);
    }

    /**
     * scroll moves the text up by that many pixels inside the box.
     */
    public final void drawScrolled(Graphics g, float x, float y, int scroll) {
        float gScale = g.getScale();
        boolean scaleChanged = gScale != density;
        if (scaleChanged) {
            float g2 = g.getScale();
            density = g2;
            layout();
        }
        // Non-Japanese text with a bounded height gets 2 extra pixels of clip height.
        int clipPadding = 0;
        boolean isJa = Language.isJapanese();
        if (!isJa) {
            float hh = wrapHeight;
            boolean hasH = 0.0f < hh;
            if (hasH) {
                clipPadding = 2;
            }
        }
        int bw = borderWidth;
        boolean hasBorder = bw != 0;
        // Red frames 2 and 3 pixels outside the box mark shrunk text whose first run differs from
        // the base size and is below the target, which is borderWidth or, for -1, the base pixel
        // size: with target 20 and a first run at 16, both frames are drawn.
        if (hasBorder) {
            boolean autoShr = autoShrink;
            if (autoShr) {
                float ww = wrapWidth;
                boolean wwValid = ww != -1.0f;
                if (wwValid) {
                    float wh = wrapHeight;
                    boolean whValid = wh != -1.0f;
                    if (whValid) {
                        int targetW = borderWidth;
                        int sentinelBw = borderWidth;
                        boolean sentinelBw2 = sentinelBw == -1;
                        if (sentinelBw2) {
                            targetW = font.getPixelSize();
                        }
                        int intactW = -1;
                        int runCount = runs.length;
                        boolean hasRuns = runCount > 0;
                        if (hasRuns) {
                            int firstSz = runs[0].font.getPixelSize();
                            intactW = firstSz;
                        }
                        int pixSz = font.getPixelSize();
                        boolean realSizeIntact = intactW != -1;
                        boolean notEq = intactW != pixSz;
                        boolean moreThanTarget = intactW < targetW;
                        boolean shouldDrawWarn = realSizeIntact && notEq && moreThanTarget;
                        if (shouldDrawWarn) {
                            g.setColorRgb(255, 0, 0);
                            float rectX = x - 2.0f;
                            float rectY = y - 2.0f;
                            float rectW = wrapWidth + 4.0f;
                            float rectH = wrapHeight + 4.0f;
                            g.drawFrameInset(rectX, rectY, rectW, rectH);
                            float r2x = x - 3.0f;
                            float r2y = y - 3.0f;
                            float r2w = wrapWidth + 6.0f;
                            float r2h = wrapHeight + 6.0f;
                            g.drawFrameInset(r2x, r2y, r2w, r2h);
                        }
                    }
                }
            }
        }
        float wwLimit = wrapWidth;
        boolean wwLimitOk = wwLimit != -1.0f;
        // The clip set here is paired with restoreClip at the end.
        if (wwLimitOk) {
            float clipX = x;
            float clipY = y;
            float clipW = wrapWidth;
            float clipH = clipPadding + wrapHeight;
            g.clipScaled(clipX, clipY, clipW, clipH);
        }
        // Each run takes up to remaining characters and subtracts them even when blinking or
        // culling skips it, so hidden runs still use up their share of the reveal.
        int remaining = revealProgress / 1000;
        int drawCount;
        for (int i = 0; i < runs.length && remaining > 0; remaining -= drawCount, i++) {
            TextRun tr = runs[i];
            int iterScroll = scroll;
            float drawBaseY = y - iterScroll;
            float visibleHeight = wrapHeight;
            int runLen = tr.content.length();
            drawCount = remaining > runLen ? runLen : remaining;
            int bl = tr.blinkPeriod;
            boolean blinking = bl > 0;
            if (blinking) {
                int phase = tr.phase;
                // Blinking runs hide in the second half of each cycle: with period 10, phases 0 to
                // 9 draw and 10 to 19 do not.
                boolean hidden = phase >= bl;
                if (hidden) {
                    continue;
                }
            }
            boolean noChars = remaining == 0;
            if (noChars) {
                continue;
            }
            boolean shouldCheck = visibleHeight != -1.0f;
            // With a bounded height, runs wholly above y or below y + wrapHeight after scrolling
            // are skipped.
            if (shouldCheck) {
                float runBottom = tr.offsetY + drawBaseY + tr.font.getPixelSize();
                boolean offUpperBound = runBottom < y;
                if (offUpperBound) {
                    continue;
                }
                float bottom = y + visibleHeight;
                boolean offLowerBound = bottom < tr.offsetY + drawBaseY;
                if (offLowerBound) {
                    continue;
                }
            }
            int runColor = tr.color;
            g.setColor(runColor);
            int consumed = remaining;
            // A run only partly revealed draws just its first remaining characters.
            boolean fullBlock = consumed >= tr.content.length();
            if (fullBlock) {
                // Outline colour -1 draws plain text; any other value draws through
                // Lib.drawFontText with that outline.
                int olc = tr.outlineColor;
                boolean noOutline = olc == -1;
                if (noOutline) {
                    Font blockFont = tr.font;
                    String fullText = tr.content;
                    float drawX = x + tr.offsetX;
                    float drawY = drawBaseY + tr.offsetY;
                    blockFont.drawText(g, fullText, drawX, drawY);
                } else {
                    Font blockFont = tr.font;
                    String fullText = tr.content;
                    float drawX = x + tr.offsetX;
                    float drawY = drawBaseY + tr.offsetY;
                    int drawOutline = tr.outlineColor;
                    Lib.drawFontText(g, blockFont, fullText, drawX, drawY, drawOutline);
                }
            } else {
                int olc2 = tr.outlineColor;
                boolean noOutline2 = olc2 == -1;
                if (noOutline2) {
                    Font clipBlockFont = tr.font;
                    int start = 0;
                    int clipEnd = consumed;
                    String clipStr = tr.content.substring(start, clipEnd);
                    float drawX = x + tr.offsetX;
                    float drawY = drawBaseY + tr.offsetY;
                    clipBlockFont.drawText(g, clipStr, drawX, drawY);
                } else {
                    Font clipBlockFont = tr.font;
                    int start = 0;
                    int clipEnd = consumed;
                    String clipStr = tr.content.substring(start, clipEnd);
                    float drawX = x + tr.offsetX;
                    float drawY = drawBaseY + tr.offsetY;
                    int drawOutline = tr.outlineColor;
                    Lib.drawFontText(g, clipBlockFont, clipStr, drawX, drawY, drawOutline);
                }
            }
        }
        float ww3 = wrapWidth;
        boolean wwOk3 = ww3 != -1.0f;
        if (wwOk3) {
            g.restoreClip();
        }
    }

    /**
     * Bottom of the lowest non-empty run, rounded up by adding 0.9 and truncating: 23.2 gives 24
     * but 23.05 gives 23.
     */
    public final int getTextHeight() {
        float maxY = 0.0f;
        for (int i = 0; i < runs.length; i++) {
            TextRun tr = runs[i];
            int contentLen = tr.content.length();
            boolean hasContent = contentLen != 0;
            if (!hasContent) {
                continue;
            }
            float bottom = tr.offsetY + tr.font.getPixelSize();
            boolean isHigher = bottom > maxY;
            if (isHigher) {
                maxY = tr.offsetY + tr.font.getPixelSize();
            }
        }
        float round = maxY + 0.9f;
        return (int)round;
    }

    public final void setColor(int col) {
        color = col;
    }

    /**
     * Grows the reveal, capped at the full text, and also steps every blinking run's phase through
     * 0 to 2 * period - 1, so blinking animates only while this is called.
     */
    public final void advanceReveal() {
        revealProgress += revealSpeed;
        int total = charCount * 1000;
        boolean revealedTooMuch = revealProgress > total;
        if (revealedTooMuch) {
            int total2 = charCount * 1000;
            revealProgress = total2;
        }
        for (int i = 0; i < runs.length; i++) {
            int bl = runs[i].blinkPeriod;
            boolean blinking = bl > 0;
            if (blinking) {
                int phase = runs[i].phase;
                phase += 1;
                int bl2 = runs[i].blinkPeriod;
                int period = 2 * bl2;
                runs[i].phase = phase % period;
            }
        }
    }

    public final void setFontSize(int size) {
        font.setSize(size);
    }

    /**
     * Reveals the whole text at once.
     */
    public final void resetReveal() {
        int total = charCount * 1000;
        revealProgress = total;
    }

    public final void setAlignment(int align) {
        alignment = align;
    }

    public final void setLineSpacing(int spacing) {
        lineSpacing = spacing;
    }

    public final boolean isFullyRevealed() {
        int current = revealProgress;
        boolean sentinel = current == -1;
        if (sentinel) {
            return true;
        }
        int current2 = revealProgress;
        int total = charCount * 1000;
        boolean fullyRevealed = current2 >= total;
        return fullyRevealed;
    }

    /**
     * Same rounding as getTextHeight.
     */
    public final int getMaxLineWidth() {
        float round = measuredWidth + 0.9f;
        return (int)round;
    }

    /**
     * One stretch of a line drawn with a single font, colour, blink and outline; offsets are
     * relative to the layout origin.
     */
    private final class TextRun {

        public TextRun(Font f, int col, int blink) {
            // Copies the font so later tag changes to the layout's working font do not alter this
            // run.
            font = new Font(f);
            color = col;
            offsetX = 0.0f;
            offsetY = 0.0f;
            blinkPeriod = blink;
            content = "";
            outlineColor = -1;
        }

        public Font font;
        public int color;
        public String content;
        public float offsetX;
        public float offsetY;
        /**
         * Sum of its characters' widths, used to place the next run on the same line.
         */
        public float lineWidth;
        public int blinkPeriod;
        /**
         * Blink counter, advanced by advanceReveal.
         */
        public int phase;
        /**
         * -1 means no outline.
         */
        public int outlineColor;
    }
}
