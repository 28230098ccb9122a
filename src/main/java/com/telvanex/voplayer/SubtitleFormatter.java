/*
 * Turns decoded subtitles into one of two outputs. render builds an HTML fragment, a CSS class
 * string and an inline style for an HTML overlay, choosing a branch by subtitle type. display
 * writes styled text straight into a TextView. Image-bearing subtitles go through renderImage,
 * which pulls base64 PNG data out of the markup and gets the tts:extent and tts:origin box from
 * extractSmpteRegion.
 */
package com.telvanex.voplayer;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SubtitleFormatter {

    /**
     * Flag 32 is Pattern.DOTALL. Groups 1 and 3 capture the two values with their units, so
     * tts:origin="10% 75%" yields "10%" and "75%"; groups 2 and 4 hold only the units.
     */
    private static final Pattern originPattern = Pattern.compile("tts:origin=\"([0.-9.]+(%|px)) ([0.-9.]+(%|px))\"", 32);
    private static final Pattern extentPattern = Pattern.compile("tts:extent=\"([0.-9.]+(%|px)) ([0.-9.]+(%|px))\"", 32);

    /**
     * Returns null for a null subtitle; every other path returns a new RenderedSubtitle with html,
     * style and cssClass filled in.
     */
    protected static RenderedSubtitle render(VOSubtitle voSubtitle) {
        RenderedSubtitle subtitle = null;
        if (voSubtitle != null) {
            switch (voSubtitle.getType()) {
                case 6:
                    // TTML, possibly carrying an SMPTE image
                    subtitle = new RenderedSubtitle();
                    subtitle.html = voSubtitle.getText();
                    subtitle.cssClass = "text-sub text-ttml";
                    subtitle.style = "";
                    // When the TTML carries an image, the object built above is dropped and
                    // renderImage's result is returned instead; plain TTML keeps its raw markup
                    // and an empty style.
                    return voSubtitle.getText().contains("<smpte:image") ? renderImage(voSubtitle) : subtitle;
                case 4:
                    // image subtitle
                    return renderImage(voSubtitle);
                case 3:
                    // WebVTT
                    String s = "";
                    subtitle = new RenderedSubtitle();
                    subtitle.cssClass = "";
                    subtitle.html = "<div class ='text-sub text-webvtt'>" + voSubtitle.getTextHtml() + "</div>";
                    VOSubtitleSettingsAttributes settings = voSubtitle.getSettingsAttributes();
                    // Clips a box that would run past the right edge: size 80 at position 30 sums
                    // to 110, so width becomes 100 - 30 = 70%. A size of exactly 100 keeps width
                    // 100%.
                    if (settings.getSize() != 100 && settings.getPosition() + settings.getSize() > 100) {
                        s = s + "width: " + (100 - settings.getPosition()) + "%; ";
                    } else {
                        s = s + "width: " + settings.getSize() + "%; ";
                    }
                    if (settings.getSize() < 100) {
                        s = s + "left: " + settings.getPosition() + "%; ";
                    }
                    s = !settings.getSnapToLine() ? ((settings.getLine() < 50) ? (s + "top: " + settings.getLine() + "%; bottom: auto; ") : (s + "bottom: " + (100 - settings.getLine()) + "%; ")) : (s + "top: auto; bottom: 0px; ");
                    // Align types 0 and 3 push text left and 2 and 4 push it right; any other
                    // value adds no alignment rule.
                    switch (settings.getAlignType()) {
                        default:
                            break;
                        case 0:
                        case 3:
                            s = s + "text-align: left; ";
                            s = s + "justify-content: flex-start";
                            break;
                        case 2:
                        case 4:
                            s = s + "text-align: right; ";
                            s = s + "justify-content: flex-end";
                            break;
                    }
                    subtitle.style = s;
                    return subtitle;
                default:
                    // Every other type is styled as SRT, with the file id in the class name so
                    // each file's subtitles can be targeted separately.
                    subtitle = new RenderedSubtitle();
                    subtitle.html = voSubtitle.getTextHtml();
                    subtitle.cssClass = "text-sub text-srt text-sub-fileid-" + voSubtitle.getFileId();
                    subtitle.style = "text-align:center;top:auto;bottom:0px;width:100%;";
                    return subtitle;
            }
        }
        return subtitle;
    }

    /**
     * Leaves the TextView untouched for a null subtitle, clears it when there is no planned text
     * or the type is not 2, and otherwise sets a spanned string.
     */
    protected static void display(VOSubtitle voSubtitle, TextView tv) {
        if (voSubtitle != null) {
            String text = voSubtitle.getTextPlanned();
            if (text != null) {
                if (2 == voSubtitle.getType()) {
                    VOSubtitleCharAttributes charAttributes[] = voSubtitle.getCharArrayAttributes();
                    SpannableString string = new SpannableString(text);
                    // i walks the characters and j walks charAttributes, advancing only for
                    // characters that are not skipped; once the attributes run out, later
                    // characters get no spans.
                    for (int i = 0, j = 0; i < text.length(); i++) {
                        {
                            if (Character.isWhitespace(text.charAt(i)) && Character.getType(text.charAt(i)) == 15)
                                // control whitespace characters consume no attribute
                                continue;

                            if (null != charAttributes && j < charAttributes.length) {
                                int color = 0;
                                byte mode = charAttributes[j].getForegroundDisplayMode();
                                int fColor = charAttributes[j].getForegroundColor();
                                int alpha =
                                        (mode == 0x01 ?
                                                255  //solid
                                                : (mode == 0 ?
                                                0           //transparent
                                                : 128)); //any other mode: half opacity

                                // Only the low 24 bits give RGB and alpha comes from the display
                                // mode, so 0x00336699 gives red 0x33, green 0x66, blue 0x99.
                                int fR = (fColor & 0x00ff0000) >> 16;
                                int fG = (fColor & 0x0000ff00) >> 8;
                                int fB = (fColor & 0x000000ff);
                                color = Color.argb(alpha, fR, fG, fB);

                                ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(color);
                                string.setSpan(foreColorSpan, i, i + 1, 256);

                                //fontStyle BOLD or ITALIC or NORMAL
                                int fontStyle = 0;
                                // Bit 0x02 sets ITALIC (2) and bit 0x04 adds BOLD (1); both give
                                // 3, Typeface.BOLD_ITALIC, and neither gives 0, NORMAL.
                                if ((charAttributes[j].getForegroundFontStyle() & (byte) 0x02) == (byte) 0x02) {
                                    fontStyle = Typeface.ITALIC;
                                }
                                if ((charAttributes[j].getForegroundFontStyle() & (byte) 0x04) == (byte) 0x04) {
                                    fontStyle += Typeface.BOLD;
                                }
                                string.setSpan(new StyleSpan(fontStyle), i, i + 1, 256);

                                //strike through fontStyle & 0x8 (1000)
                                StrikethroughSpan strike_through_span = null;
                                if ((charAttributes[j].getForegroundFontStyle() & (byte) 0x08) == (byte) 0x08)
                                    strike_through_span = new StrikethroughSpan();
                                string.setSpan(strike_through_span, i, i + 1, 256);

                                //under line fontStyle & 0x01
                                UnderlineSpan underline_span = null;
                                if ((charAttributes[j].getForegroundFontStyle() & (byte) 0x01) == (byte) 0x01)
                                    underline_span = new UnderlineSpan();
                                string.setSpan(underline_span, i, i + 1, 256);

                                //Background color
                                string.setSpan(ColorSpans.getRGBColorSpan(charAttributes[j].getBackgoundDisplayMode(), charAttributes[j].getBackgoundColor(), charAttributes[j].getBackgoundTransparencyLevel()), i, i + 1, 256);

                                // move next attribute in array
                                j++;
                            }
                        }
                    }

                    tv.setTypeface(Typeface.MONOSPACE);
                    tv.setTextScaleX(1.3f);
                    tv.setShadowLayer(0f, 0f, 0f, 0);//remove shadow

                    tv.setText(string);
                    return;
                }

                // not a CEA-608 subtitle
                tv.setText(null);
            } else {
                // no planned text
                tv.setText(null);
            }
        }
    }

    /**
     * Returns empty html, style and class when the text has no "ase64" marker, which matches both
     * "base64" and "Base64", or has no '>' after it.
     */
    private static RenderedSubtitle renderImage(VOSubtitle voSubtitle) {
        RenderedSubtitle subtitle = new RenderedSubtitle();
        subtitle.html = "";
        subtitle.style = "";
        subtitle.cssClass = "";
        int base64Start = voSubtitle.getText().indexOf("ase64");

        if (base64Start != -1) {
            String imageSubstring = voSubtitle.getText().substring(base64Start);
            int nextSign = imageSubstring.indexOf(">");

            if (nextSign != -1) {
                // The payload is the text after the first '>' following the marker, up to the next
                // '<'. The empty full-height inline-block span lets the image sit at the bottom of
                // its line.
                subtitle.html = "<div><span style=\"vertical-align:bottom; display:inline-block; height: 100%;\"></span><img class=\"text-png\" src=\"data:image/png;base64,"
                        + imageSubstring.substring(nextSign + 1).split("<")[0] + "\"></div>";

                SmpteRegion region = extractSmpteRegion(voSubtitle);

                // All four fields still at their "-1" defaults means neither attribute was found,
                // so the image goes to the bottom; otherwise the captured values, units included,
                // become the CSS box.
                if (region.top == "-1" && region.left == "-1" && region.width == "-1" && region.height == "-1") {
                    subtitle.style = "top: auto; bottom: 0px";
                } else {
                    subtitle.style = "top: " + region.top + "; left: " + region.left + "; width: " + region.width + "; height: " + region.height;
                }
                subtitle.cssClass = "img-smpte";
            }
        }

        return subtitle;
    }

    /**
     * Only the first match of each attribute is used, and an absent attribute leaves its two
     * fields at "-1"; extent="80% 20%" alone sets width and height but leaves top and left at
     * "-1".
     */
    private static SmpteRegion extractSmpteRegion(VOSubtitle voSubtitle) {
        SmpteRegion region = new SmpteRegion();

        Matcher extentMatcher = extentPattern.matcher(voSubtitle.getText());

        if (extentMatcher.find()) {
            region.width = extentMatcher.group(1);
            region.height = extentMatcher.group(3);
        }

        Matcher originMatcher = originPattern.matcher(voSubtitle.getText());

        if (originMatcher.find()) {
            region.left = originMatcher.group(1);
            region.top = originMatcher.group(3);
        }
        return region;
    }

    private final static class ColorSpans {

        // builds a background span from the display mode, RGB color and transparency level
        public static BackgroundColorSpan getRGBColorSpan(byte backgroundDisplayMode, int backgroundColor, char backgoundTransparencyLevel) {
            // With display mode bit 0x01 set, alpha is 255 minus the transparency level capped at
            // 255, so level 64 gives 191; with the bit clear, alpha is 0. The top byte of
            // backgroundColor is dropped.
            int color = 0;
            int alpha =
                    ((backgroundDisplayMode & 0x01) == 0x01 ?
                            255 - (255 < backgoundTransparencyLevel ? 255 : backgoundTransparencyLevel)
                            : 0);
            int bR = (backgroundColor & 0x00ff0000) >> 16;
            int bG = (backgroundColor & 0x0000ff00) >> 8;
            int bB = (backgroundColor & 0x000000ff);
            color = Color.argb(alpha, bR, bG, bB);
            return new BackgroundColorSpan(color);
        }
    }

    /**
     * html holds the markup, style an inline CSS declaration list, and cssClass the class names.
     */
    protected final static class RenderedSubtitle {
        public String html;
        public String style;
        public String cssClass = "";
    }

    private final static class SmpteRegion {
        String top;
        String left;
        String width;
        String height;

        SmpteRegion() {
            top = "-1";
            left = "-1";
            width = "-1";
            height = "-1";
        }
    }

}
