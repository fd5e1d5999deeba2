/*
 * Parses a flat list of floats into gradient color stops. parse reads numbers from the reader,
 * widens a lone stop into two stops and sets stopCount. getGradientColor then splits the data into
 * color stops of position, red, green and blue, followed by pairs of opacity position and opacity.
 * When opacity pairs are present, their positions are merged with the color positions, and each
 * merged position gets a color with alpha, interpolating whichever of color or opacity has no stop
 * there. stopCount is state shared across calls: it also serves as draw's corner radius and as the
 * local version.
 */
package app.gradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import colors.GradientColorStops;
import drawing.RectDrawer;
import evaluators.ColorEvaluator;
import java.util.ArrayList;
import java.util.Arrays;
import json.JsonTokenReader;
import mathutils.MathUtils;
import parsing.JsonValueParser;
import remote.RemoteVersionSource;
import versioning.LocalVersionSource;

// The members of app.gradient.GradientStopsInterpolator that nothing calls (a copy of Lottie's gradient
// color parser, a rounded-rect drawer and two version sources), kept whole and left out of the build;
// the app only uses its stopCount.
public final class GradientStopsInterpolatorLib implements JsonValueParser, LocalVersionSource, RectDrawer, RemoteVersionSource {
    /**
     * -1 until parse sets it. Once set, a later parse keeps it, except in the lone-stop case,
     * which sets 2.
     */
    public int stopCount = -1;

    private GradientColorStops getGradientColor(ArrayList<Float> data, int gradientStopCount) {
        // The opacity data starts at colorEnd, 4 floats per color stop. For example, 3 stops end
        // at index 12.
        int colorEnd = gradientStopCount * 4;
        float[] positions = new float[gradientStopCount];
        int[] colors = new int[gradientStopCount];
        int index = 0;
        int red = 0;
        int green = 0;
        // Color stops come as groups of position, red, green, blue.
        while (true) {
            if (index >= this.stopCount * 4) {
                break;
            }
            int stop = index / 4;
            double value = data.get(index).floatValue();
            int component = index % 4;
            if (component == 0) {
                if (stop > 0) {
                    float previousPosition = positions[stop - 1];
                    // A position not above the previous one is stored as value + 0.01. For
                    // example, 0.5 after 0.5 becomes 0.51.
                    if (previousPosition >= ((float) value)) {
                        positions[stop] = ((float) value) + 0.01f;
                    } else {
                        positions[stop] = (float) value;
                    }
                } else {
                    positions[stop] = (float) value;
                }
            } else if (component == 1) {
                // Red and green are held until blue arrives, then the stop's opaque color is
                // built. Components in 0 to 1 scale to 0 to 255 and are truncated by the cast, so
                // 0.5 gives 127.
                red = (int) (value * 255.0d);
            } else if (component == 2) {
                green = (int) (value * 255.0d);
            } else if (component == 3) {
                colors[stop] = Color.argb(255, red, green, (int) (value * 255.0d));
            }
            index++;
        }
        GradientColorStops gradientColor = new GradientColorStops(positions, colors);
        // With no floats after the color stops, the color stops are returned as parsed.
        if (data.size() <= colorEnd) {
            return gradientColor;
        }
        // The rest holds pairs of opacity position and opacity.
        int opacityCount = (data.size() - colorEnd) / 2;
        float[] opacityPositions = new float[opacityCount];
        float[] opacities = new float[opacityCount];
        int opacityIndex = 0;
        // Even data indices hold positions and odd ones hold opacities. The pairing lines up
        // because colorEnd is a multiple of 4 and so is even.
        for (int dataIndex = colorEnd; dataIndex < data.size(); dataIndex++) {
            if (dataIndex % 2 == 0) {
                opacityPositions[opacityIndex] = data.get(dataIndex);
            } else {
                opacities[opacityIndex] = data.get(dataIndex);
                opacityIndex++;
            }
        }
        float[] mergedPositions = gradientColor.positions;
        // With no color stops, the opacity positions are used alone. With no opacity pairs, the
        // color positions stay as they are.
        if (mergedPositions.length == 0) {
            mergedPositions = opacityPositions;
        } else if (opacityCount != 0) {
            // Merge both sorted position lists, keeping equal positions once.
            int total = mergedPositions.length + opacityCount;
            float[] merged = new float[total];
            int duplicates = 0;
            int colorIndex = 0;
            int opacityCursor = 0;
            // Each step takes the smaller of the two next positions, and NaN marks an exhausted
            // list. Equal positions are written once and counted, then the array is trimmed by
            // that count. Example: color stops 0 and 1 with opacity stops 0 and 0.5 merge to 0,
            // 0.5, 1.
            for (int mergedIndex = 0; mergedIndex < total; mergedIndex++) {
                float opacityPosition = Float.NaN;
                float colorPosition;
                if (colorIndex < mergedPositions.length) {
                    colorPosition = mergedPositions[colorIndex];
                } else {
                    colorPosition = Float.NaN;
                }
                if (opacityCursor < opacityCount) {
                    opacityPosition = opacityPositions[opacityCursor];
                }
                if (!Float.isNaN(opacityPosition) && !(colorPosition < opacityPosition)) {
                    if (!Float.isNaN(colorPosition) && !(opacityPosition < colorPosition)) {
                        merged[mergedIndex] = colorPosition;
                        colorIndex++;
                        opacityCursor++;
                        duplicates++;
                    } else {
                        merged[mergedIndex] = opacityPosition;
                        opacityCursor++;
                    }
                } else {
                    merged[mergedIndex] = colorPosition;
                    colorIndex++;
                }
            }
            if (duplicates == 0) {
                mergedPositions = merged;
            } else {
                mergedPositions = Arrays.copyOf(merged, total - duplicates);
            }
        }
        int length = mergedPositions.length;
        int[] mergedColors = new int[length];
        for (int mergedIndex = 0; mergedIndex < length; mergedIndex++) {
            float position = mergedPositions[mergedIndex];
            // Each merged position is looked up in both sorted position lists. Which branch runs
            // depends on where it is found.
            int colorSearch = Arrays.binarySearch(positions, position);
            int opacitySearch = Arrays.binarySearch(opacityPositions, position);
            int[] stopColors = gradientColor.colors;
            if (colorSearch >= 0 && opacitySearch <= 0) {
                int color = stopColors[colorSearch];
                int argb;
                resolveOpacity:
                {
                    // Opacity is interpolated between the opacity stops around the position. At or
                    // before the first stop, opacities[0] is used. The scan stops at the first
                    // stop not below the position, or at the last one. Example: stops 0 at 1.0 and
                    // 1 at 0.0 give 0.75 at position 0.25, which is alpha 191.
                    if (opacityCount >= 2 && !(position <= opacityPositions[0])) {
                        int next = 1;
                        while (next < opacityCount) {
                            float nextPosition = opacityPositions[next];
                            if (nextPosition < position && next != opacityCount - 1) {
                                next++;
                                continue;
                            }
                            float opacity;
                            if (nextPosition <= position) {
                                opacity = opacities[next];
                            } else {
                                int previous = next - 1;
                                float previousPosition = opacityPositions[previous];
                                opacity = MathUtils.lerp(opacities[previous], opacities[next], (position - previousPosition) / (nextPosition - previousPosition));
                            }
                            argb = Color.argb((int) (opacity * 255.0f), Color.red(color), Color.green(color), Color.blue(color));
                            break resolveOpacity;
                        }
                        throw new IllegalArgumentException("Unreachable code.");
                    }
                    argb = Color.argb((int) (opacities[0] * 255.0f), Color.red(color), Color.green(color), Color.blue(color));
                }
                mergedColors[mergedIndex] = argb;
            } else {
                // A position missing from the opacity stops takes the opacity at its insertion
                // point, the next opacity stop, without interpolating.
                if (opacitySearch < 0) {
                    opacitySearch = -(opacitySearch + 1);
                }
                float opacity = opacities[opacitySearch];
                int argb;
                resolveColor:
                {
                    // The color is blended between the color stops around the position with
                    // ColorEvaluator, and at or past the last stop that stop's color is used. With
                    // fewer than two stops, or at the first position, the first stop's color is
                    // kept with its own alpha of 255, not the opacity.
                    if (stopColors.length >= 2 && position != positions[0]) {
                        int next = 1;
                        while (next < gradientStopCount) {
                            float nextPosition = positions[next];
                            if (nextPosition < position && next != gradientStopCount - 1) {
                                next++;
                                continue;
                            }
                            if (next == gradientStopCount - 1 && position >= nextPosition) {
                                argb = Color.argb((int) (opacity * 255.0f), Color.red(stopColors[next]), Color.green(stopColors[next]), Color.blue(stopColors[next]));
                                break resolveColor;
                            }
                            int previous = next - 1;
                            float previousPosition = positions[previous];
                            int nextColor = stopColors[next];
                            int blended = ColorEvaluator.evaluate((position - previousPosition) / (nextPosition - previousPosition), stopColors[previous], nextColor);
                            argb = Color.argb((int) (opacity * 255.0f), Color.red(blended), Color.green(blended), Color.blue(blended));
                            break resolveColor;
                        }
                        throw new IllegalArgumentException("Unreachable code.");
                    }
                    argb = stopColors[0];
                }
                mergedColors[mergedIndex] = argb;
            }
        }
        return new GradientColorStops(mergedPositions, mergedColors);
    }

    @Override
    public Object parse(JsonTokenReader reader, float scale) {
        ArrayList arrayList = new ArrayList();
        boolean isArray = reader.peekToken() == 1;
        if (isArray) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            arrayList.add(Float.valueOf((float) reader.nextDouble()));
        }
        // Exactly four floats starting with 1 describe one stop. That stop becomes two stops of
        // the same color at 0 and 1, so [1, r, g, b] becomes [0, r, g, b, 1, r, g, b], and
        // stopCount becomes 2.
        if (arrayList.size() == 4 && ((Float) arrayList.get(0)).floatValue() == 1.0f) {
            arrayList.set(0, Float.valueOf(0.0f));
            arrayList.add(Float.valueOf(1.0f));
            arrayList.add(arrayList.get(1));
            arrayList.add(arrayList.get(2));
            arrayList.add(arrayList.get(3));
            this.stopCount = 2;
        }
        if (isArray) {
            reader.endArray();
        }
        // Otherwise stopCount is derived from the data only while it is still -1; for example, 12
        // floats give 3.
        if (this.stopCount == -1) {
            this.stopCount = arrayList.size() / 4;
        }
        return getGradientColor(arrayList, this.stopCount);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, RectF rectF) {
        // stopCount is used as both the x and y corner radius.
        canvas.drawRoundRect(rectF, this.stopCount, this.stopCount, paint);
    }

    @Override
    public int getRemoteVersion(Context context, String name, boolean flag) {
        return 0;
    }

    @Override
    public int getLocalVersion(Context context, String name) {
        // The local version is stopCount, which is -1 until parse sets it.
        return this.stopCount;
    }

}
