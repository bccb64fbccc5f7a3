/*
 * Builds an ffmpeg filtergraph fragment that overlays a watermark stream labelled [scale] onto
 * input 0, choosing the motion path by layer: a fixed position, a straight pass in one of eight
 * directions, or one of two composite paths that chain several overlays. Every call first copies
 * startFrame and frameCount into static fields, and each branch reads them as times compared
 * against ffmpeg's t variable. A mode of 1 gives a single pass; any other mode adds a mirrored
 * return pass. Java only concatenates text here, and ffmpeg evaluates the expressions when the
 * graph runs.
 */
package app.ui;

/**
 * 水印动画工具类，根据运动类型、模式和时间参数生成 ffmpeg overlay filter 字符串
 */
public abstract class OverlayFilterBuilder {
    /**
     * Shared static state: both fields are overwritten at the start of every buildOverlayFilter
     * call and then read by its branches, so between calls they hold the last call's arguments.
     */
    private static int frameOffset;
    private static int frameStep = 8;

    /**
     * Returns null for a layer outside 0 to 10. startX and startY are read only by layer 0 and by
     * layers 1 to 4, where that axis stays fixed; width and height are read only in diagonal legs,
     * as extra travel distance. Floats are printed with Java's float formatting, so 10 appears as
     * 10.0 in the expression.
     */
    public static String buildOverlayFilter(final int layer, final int mode, final float startX, final float startY, final int startFrame, final int frameCount, final int width, final int height, final boolean scaleOverlay) {
        frameOffset = startFrame;
        frameStep = frameCount;
        // Cycle length for the single-pass branches of layers 1 to 8: one offset gap followed by
        // one pass. For example, startFrame 2 and frameCount 8 repeat every 10.
        int interval = frameCount + startFrame;
        String filter;
        if (scaleOverlay) {
            // With scaleOverlay set, input 0 is first scaled down to an even width and height
            // (1921x1081 becomes 1920x1080) and relabelled [m], which becomes the first overlay
            // input; otherwise input 0 is used directly. Every branch follows this prefix with
            // [scale].
            filter = "" + "[0]scale=" + "'" + "iw-mod(iw,2)" + "':" + "'" + "ih-mod(ih,2)" + "'" + "[m];" + "[m]";
        } else {
            filter = "" + "[0]";
        }
        // mode 为 1 时只输出单程移动，否则输出去程和回程两段叠加
        switch (layer) {
            // Layer 0 ignores mode and the timing arguments: the watermark stays at (startX,
            // startY) for the whole video.
            case 0:
                return filter + "[scale]overlay=x=" + startX + ":y=" + startY;
            case 1: {
                // 水平从左向右
                if (mode == 1) {
                    // Single pass: once the quoted pieces join, the overlay is enabled while
                    // mod(t,interval) exceeds the offset, and x grows linearly from -w, just off
                    // the left edge, to W, just off the right edge, over frameStep. With offset 2,
                    // step 8 and interval 10, x is -w at t=2 and nears W as t nears 10, then the
                    // cycle repeats.
                    return filter + "[scale]overlay=enable = 'lt(' " + frameOffset + " ',mod(t," + interval + " ))': x = '0+((W+w)/'"
                            + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")-w': y = '" + startY + "' ";
                }
                // Round-trip cycle: offset, outbound pass, offset again, return pass. With offset
                // 2 and step 8, this gives a cycle of 20, a firstEnd of 10 and a secondStart of
                // 12.
                int w_interval = frameStep * 2 + frameOffset * 2;
                float stepTime = frameStep;
                float firstEnd = frameOffset + stepTime;
                float secondStart = frameOffset * 2 + stepTime;
                // Two chained overlays share the cycle. The first, output as [scale1], is enabled
                // while offset <= mod(t,cycle) < firstEnd and moves left to right as in the single
                // pass. The second draws [scale2] onto that result once mod(t,cycle) reaches
                // secondStart, because lt(mod(t,cycle),cycle) is always true, and in the example
                // it moves right to left, from W at t=12 to -w at t=20. This string does not
                // create [scale2], so the surrounding graph has to supply it.
                return filter + "[scale]overlay=enable='lt(mod(t," + w_interval + ")," + firstEnd + ") * lte(" + frameOffset + ",mod(t," + w_interval
                        + "))':x='0+((W+w)/" + stepTime + ")*mod(t-" + frameOffset + "," + firstEnd + ")-w':y='" + startY
                        + "'[scale1];[scale1][scale2]overlay=enable='lt(mod(t," + w_interval + ")," + w_interval + ")*lte(" + secondStart
                        + ",mod(t," + w_interval + "))':x='0-((W+w)/" + stepTime + ")*mod(t-" + secondStart + "," + w_interval + ")+W':y='" + startY
                        + "'";
            }
            case 2: {
                // 水平从右向左
                if (mode == 1) {
                    // Mirror of layer 1's single pass: x starts at W and falls to -w over
                    // frameStep.
                    return filter + "[scale]overlay=enable = 'lt(' " + frameOffset + " ',mod(t," + interval + " ))': x = '0-((W+w)/'"
                            + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")+W': y = '" + startY + "' ";
                }
                int w_interval = frameStep * 2 + frameOffset * 2;
                float stepTime = frameStep;
                float firstEnd = frameOffset + stepTime;
                float secondStart = frameOffset * 2 + stepTime;
                // Same timing as layer 1's round trip with the directions swapped: the first leg
                // runs right to left, and the second runs left to right, from -w at secondStart to
                // W at the end of the cycle.
                return filter + "[scale]overlay=enable='lt(mod(t," + w_interval + ")," + firstEnd + ") * lte(" + frameOffset + ",mod(t," + w_interval
                        + "))':x='0-((W+w)/" + stepTime + ")*mod(t-" + frameOffset + "," + firstEnd + ")+W':y='" + startY
                        + "'[scale1];[scale1][scale2]overlay=enable='lt(mod(t," + w_interval + ")," + w_interval + ")*lte(" + secondStart
                        + ",mod(t," + w_interval + "))':x='0+((W+w)/" + stepTime + ")*mod(t-" + secondStart + "," + w_interval + ")-w':y='" + startY
                        + "'";
            }
            case 3: {
                // 垂直从上向下
                if (mode == 1) {
                    // x stays at startX while y runs from -h, above the frame, to H, below it,
                    // over frameStep.
                    return filter + "[scale]overlay=enable = 'lt(' " + frameOffset + " ',mod(t," + interval + " ))': x = '" + startX
                            + "': y = '0+((H+h)/'" + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")-h' ";
                }
                int w_interval = frameStep * 2 + frameOffset * 2;
                float stepTime = frameStep;
                float firstEnd = frameOffset + stepTime;
                float secondStart = frameOffset * 2 + stepTime;
                // Vertical counterpart of layer 1's round trip: y moves down in the first leg and
                // back up, from H to -h, in the second, with x fixed at startX.
                return filter + "[scale]overlay=enable='lt(mod(t," + w_interval + ")," + firstEnd + ") * lte(" + frameOffset + ",mod(t," + w_interval
                        + "))':x='" + startX + "':y='0+((H+h)/" + stepTime + ")*mod(t-" + frameOffset + "," + firstEnd
                        + ")-h'[scale1];[scale1][scale2]overlay=enable='lt(mod(t," + w_interval + ")," + w_interval + ")*lte(" + secondStart
                        + ",mod(t," + w_interval + "))':x='" + startX + "':y='0-((H+h)/" + stepTime + ")*mod(t-" + secondStart + "," + w_interval
                        + ")+H'";
            }
            case 4: {
                // 垂直从下向上
                if (mode == 1) {
                    // y starts at H and rises to -h over frameStep, with x fixed at startX.
                    return filter + "[scale]overlay=enable = 'lt(' " + frameOffset + " ',mod(t," + interval + " ))': x = '" + startX
                            + "': y = '0-((H+h)/'" + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")+H' ";
                }
                int w_interval = frameStep * 2 + frameOffset * 2;
                float stepTime = frameStep;
                float firstEnd = frameOffset + stepTime;
                float secondStart = frameOffset * 2 + stepTime;
                // Round trip that rises first, then falls from -h back to H during the second leg.
                return filter + "[scale]overlay=enable='lt(mod(t," + w_interval + ")," + firstEnd + ") * lte(" + frameOffset + ",mod(t," + w_interval
                        + "))':x='" + startX + "':y='0-((H+h)/" + stepTime + ")*mod(t-" + frameOffset + "," + firstEnd
                        + ")+H'[scale1];[scale1][scale2]overlay=enable='lt(mod(t," + w_interval + ")," + w_interval + ")*lte(" + secondStart
                        + ",mod(t," + w_interval + "))':x='" + startX + "':y='0+((H+h)/" + stepTime + ")*mod(t-" + secondStart + "," + w_interval
                        + ")-h'";
            }
            case 5: {
                // 对角线从左上向右下
                if (mode == 1) {
                    // Diagonal legs travel farther than the frame: x covers W+w+width and starts
                    // at -(w+width/2), so the watermark enters and leaves width/2 pixels beyond
                    // the edges. With width 100, x runs from -(w+50) to W+50; height works the
                    // same way on y. Integer division drops the odd pixel, so a width of 101 gives
                    // 50.
                    return filter + "[scale]overlay=enable = 'lt(' " + frameOffset + " ',mod(t," + interval + " ))':x ='0+((W+w+" + width
                            + ")/'" + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")-(w+" + (width / 2)
                            + ")':y='0+((H+h+" + height + ")/'" + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")-(h+"
                            + (height / 2) + ")' ";
                }
                int w_interval = frameStep * 2 + frameOffset * 2;
                float stepTime = frameStep;
                float firstEnd = frameOffset + stepTime;
                // The halves are computed once for both legs: the first leg uses them as in the
                // single pass, and the second mirrors them, returning from (W+halfWidth,
                // H+halfHeight) to the starting corner.
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                float secondStart = frameOffset * 2 + stepTime;
                // Same two-overlay timing as layers 1 to 4, with both coordinates moving in each
                // leg: down and right first, then up and left.
                return filter + "[scale]overlay=enable='lt(mod(t," + w_interval + ")," + firstEnd + ") * lte(" + frameOffset + ",mod(t," + w_interval
                        + "))':x ='0+((W+w+" + width + ")/'" + stepTime + "')*mod(t-' " + frameOffset + " '," + firstEnd + ")-(w+" + halfWidth
                        + ")':y='0+((H+h+" + height + ")/'" + stepTime + "')*mod(t-' " + frameOffset + " '," + firstEnd + ")-(h+" + halfHeight
                        + ")'[scale1];[scale1][scale2]overlay=enable='lt(mod(t," + w_interval + ")," + w_interval + ")*lte(" + secondStart
                        + ",mod(t," + w_interval + "))':x ='0-((W+w+" + width + ")/'" + stepTime + "')*mod(t-' " + secondStart + " '," + w_interval
                        + ")+(W+" + halfWidth + ")':y='0-((H+h+" + height + ")/'" + stepTime + "')*mod(t-' " + secondStart + " '," + w_interval
                        + ")+(H+" + halfHeight + ")'";
            }
            case 6: {
                // 对角线从右上向左下
                if (mode == 1) {
                    // Single pass from beyond the top-right corner: x decreases from W+width/2
                    // while y increases from -(h+height/2), moving toward the lower left.
                    return filter + "[scale]overlay=enable = 'lt(' " + frameOffset + " ',mod(t," + interval + " ))':x ='0-((W+w+" + width
                            + ")/'" + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")+(W+" + (width / 2)
                            + ")':y='0+((H+h+" + height + ")/'" + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")-(h+"
                            + (height / 2) + ")'";
                }
                int w_interval = frameStep * 2 + frameOffset * 2;
                float stepTime = frameStep;
                float firstEnd = frameOffset + stepTime;
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                float secondStart = frameOffset * 2 + stepTime;
                // Round trip whose first leg goes down and left and whose second leg returns up
                // and right to the starting corner.
                return filter + "[scale]overlay=enable='lt(mod(t," + w_interval + ")," + firstEnd + ") * lte(" + frameOffset + ",mod(t," + w_interval
                        + "))':x ='0-((W+w+" + width + ")/'" + stepTime + "')*mod(t-' " + frameOffset + " '," + firstEnd + ")+(W+" + halfWidth
                        + ")':y='0+((H+h+" + height + ")/'" + stepTime + "')*mod(t-' " + frameOffset + " '," + firstEnd + ")-(h+" + halfHeight
                        + ")'[scale1];[scale1][scale2]overlay=enable='lt(mod(t," + w_interval + ")," + w_interval + ")*lte(" + secondStart
                        + ",mod(t," + w_interval + "))':x ='0+((W+w+" + width + ")/'" + stepTime + "')*mod(t-' " + secondStart + " '," + w_interval
                        + ")-(w+" + halfWidth + ")':y='0-((H+h+" + height + ")/'" + stepTime + "')*mod(t-' " + secondStart + " '," + w_interval
                        + ")+(H+" + halfHeight + ")'";
            }
            case 7: {
                // 对角线从左下向右上
                if (mode == 1) {
                    // Single pass from beyond the bottom-left corner: x increases from
                    // -(w+width/2) while y decreases from H+height/2.
                    return filter + "[scale]overlay=enable = 'lt(' " + frameOffset + " ',mod(t," + interval + " ))':x='0+((W+w+" + width
                            + ")/'" + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")-(w+" + (width / 2)
                            + ")':y='0-((H+h+" + height + ")/'" + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")+(H+"
                            + (height / 2) + ")'";
                }
                int w_interval = frameStep * 2 + frameOffset * 2;
                float stepTime = frameStep;
                float firstEnd = frameOffset + stepTime;
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                float secondStart = frameOffset * 2 + stepTime;
                // Round trip: up and right first, then back down and left.
                return filter + "[scale]overlay=enable='lt(mod(t," + w_interval + ")," + firstEnd + ") * lte(" + frameOffset + ",mod(t," + w_interval
                        + "))':x ='0+((W+w+" + width + ")/'" + stepTime + "')*mod(t-' " + frameOffset + " '," + firstEnd + ")-(w+" + halfWidth
                        + ")':y='0-((H+h+" + height + ")/'" + stepTime + "')*mod(t-' " + frameOffset + " '," + firstEnd + ")+(H+" + halfHeight
                        + ")'[scale1];[scale1][scale2]overlay=enable='lt(mod(t," + w_interval + ")," + w_interval + ")*lte(" + secondStart
                        + ",mod(t," + w_interval + "))':x ='0-((W+w+" + width + ")/'" + stepTime + "')*mod(t-' " + secondStart + " '," + w_interval
                        + ")+(W+" + halfWidth + ")':y='0+((H+h+" + height + ")/'" + stepTime + "')*mod(t-' " + secondStart + " '," + w_interval
                        + ")-(h+" + halfHeight + ")'";
            }
            case 8: {
                // 对角线从右下向左上
                if (mode == 1) {
                    // Single pass from beyond the bottom-right corner, with both coordinates
                    // decreasing toward the top left.
                    return filter + "[scale]overlay=enable = 'lt(' " + frameOffset + " ',mod(t," + interval + " ))':x='0-((W+w+" + width
                            + ")/'" + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")+(W+" + (width / 2)
                            + ")':y='0-((H+h+" + height + ")/'" + frameStep + "')*mod(t-' " + frameOffset + " '," + interval + ")+(H+"
                            + (height / 2) + ")'";
                }
                int w_interval = frameStep * 2 + frameOffset * 2;
                float stepTime = frameStep;
                float firstEnd = frameOffset + stepTime;
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                float secondStart = frameOffset * 2 + stepTime;
                // Round trip: up and left first, then down and right back to the bottom-right
                // start.
                return filter + "[scale]overlay=enable='lt(mod(t," + w_interval + ")," + firstEnd + ") * lte(" + frameOffset + ",mod(t," + w_interval
                        + "))':x ='0-((W+w+" + width + ")/'" + stepTime + "')*mod(t-' " + frameOffset + " '," + firstEnd + ")+(W+" + halfWidth
                        + ")':y='0-((H+h+" + height + ")/'" + stepTime + "')*mod(t-' " + frameOffset + " '," + firstEnd + ")+(H+" + halfHeight
                        + ")'[scale1];[scale1][scale2]overlay=enable='lt(mod(t," + w_interval + ")," + w_interval + ")*lte(" + secondStart
                        + ",mod(t," + w_interval + "))':x ='0+((W+w+" + width + ")/'" + stepTime + "')*mod(t-' " + secondStart + " '," + w_interval
                        + ")-(w+" + halfWidth + ")':y='0+((H+h+" + height + ")/'" + stepTime + "')*mod(t-' " + secondStart + " '," + w_interval
                        + ")-(h+" + halfHeight + ")'";
            }
            case 9: {
                // 垂直与对角线组合：先从上向下，再斜向移动，最后在右侧从上向下
                int w_interval = frameStep + frameOffset;
                // 60% of the step goes to two vertical legs of 0.3*step each, and the remaining
                // 40% goes to one diagonal leg. With step 10 and offset 2: verticalTime 3,
                // diagonalTime 4, end_1 5, end_2 9, end_3 14 (an extra offset pause is added),
                // end_4 17, end_5 21, end_6 24.
                float divide = frameStep * 0.6f;
                float verticalTime = divide / 2.0f;
                float diagonalTime = frameStep - divide;
                float end_1 = frameOffset + verticalTime;
                float end_2 = end_1 + diagonalTime;
                float end_3 = end_2 + verticalTime + frameOffset;
                float end_4 = end_3 + verticalTime;
                float end_5 = end_4 + diagonalTime;
                float end_6 = end_5 + verticalTime;
                // The single pass chains three overlays on a cycle of 12 in the example: down the
                // left edge (x=0) from 2 to 5, diagonally from lower left to upper right from 5 to
                // 9, then down the right edge (x=W-w) from 9. Because end_3 lies past the cycle,
                // the last leg stays enabled until the cycle wraps. [scale2] and [scale3] are not
                // created in this string.
                if (mode == 1) {
                    return filter + "[scale]overlay=enable='lt(mod(t," + w_interval + ")," + end_1 + ")*lte(" + frameOffset + ",mod(t," + w_interval
                            + "))':x='0':y='0+((H+h)/" + verticalTime + ")*mod(t-" + frameOffset + "," + w_interval
                            + ")-h'[scale1];[scale1][scale2]overlay=enable='lt(mod(t," + w_interval + ")," + end_2 + ")*lte("
                            + end_1 + ",mod(t," + w_interval + "))':x='0+((W+w+" + width + ")/" + diagonalTime + ")*mod(t-" + end_1 + "," + w_interval
                            + ")-(w+" + (width / 2) + ")':y='0-((H+h+" + height + ")/" + diagonalTime + ")*mod(t-" + end_1 + "," + w_interval
                            + ")+(H+" + (height / 2) + ")'[scale4];[scale4][scale3]overlay=enable='lt(mod(t," + w_interval + "),"
                            + end_3 + ")*lte(" + end_2 + ",mod(t," + w_interval + "))':x='0+(W-w)':y='0+((H+h)/" + verticalTime + ")*mod(t-"
                            + end_2 + "," + w_interval + ")-h'";
                }
                // The round-trip cycle equals end_6 (24 in the example), so the six legs fill it
                // apart from the start offset and the pause inside the third leg.
                int w_interval2 = frameStep * 2 + frameOffset * 2;
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                // Six chained overlays, each after the first drawing one of [scale2] to [scale6].
                // The three outbound legs run as in the single pass; then the path goes up the
                // right edge from 14 to 17, diagonally from upper right to lower left from 17 to
                // 21, and up the left edge from 21 to 24. From 12 to 14 the third leg keeps moving
                // below the frame, so the watermark is out of view.
                return filter + "[scale]overlay=enable='lt(mod(t," + w_interval2 + ")," + end_1 + ")*lte(" + frameOffset + ",mod(t," + w_interval2
                        + "))':x='0':y='0+((H+h)/" + verticalTime + ")*mod(t-" + frameOffset + "," + w_interval2
                        + ")-h'[scale7];[scale7][scale2]overlay=enable='lt(mod(t," + w_interval2 + ")," + end_2 + ")*lte(" + end_1
                        + ",mod(t," + w_interval2 + "))':x='0+((W+w+" + width + ")/" + diagonalTime + ")*mod(t-" + end_1 + "," + w_interval2 + ")-(w+"
                        + halfWidth + ")':y='0-((H+h+" + height + ")/" + diagonalTime + ")*mod(t-" + end_1 + "," + w_interval2 + ")+(H+"
                        + halfHeight + ")'[scale8];[scale8][scale3]overlay=enable='lt(mod(t," + w_interval2 + ")," + end_3
                        + ")*lte(" + end_2 + ",mod(t," + w_interval2 + "))':x='0+(W-w)':y='0+((H+h)/" + verticalTime + ")*mod(t-" + end_2
                        + "," + w_interval2 + ")-h'[scale9];[scale9][scale4]overlay=enable='lt(mod(t," + w_interval2 + ")," + end_4
                        + ")*lte(" + end_3 + ",mod(t," + w_interval2 + "))':x='0+(W-w)':y='0-((H+h)/" + verticalTime + ")*mod(t-" + end_3
                        + "," + w_interval2 + ")+H'[scale10];[scale10][scale5]overlay=enable='lt(mod(t," + w_interval2 + ")," + end_5
                        + ")*lte(" + end_4 + ",mod(t," + w_interval2 + "))':x='0-((W+w+" + width + ")/" + diagonalTime + ")*mod(t-" + end_4
                        + "," + w_interval2 + ")+(W+" + halfWidth + ")':y='0+((H+h+" + height + ")/" + diagonalTime + ")*mod(t-" + end_4 + "," + w_interval2
                        + ")-(h+" + halfHeight + ")'[scale11];[scale11][scale6]overlay=enable='lt(mod(t," + w_interval2 + ")," + end_6
                        + ")*lte(" + end_5 + ",mod(t," + w_interval2 + "))':x='0':y='0-((H+h)/" + verticalTime + ")*mod(t-" + end_5 + ","
                        + w_interval2 + ")+H'";
            }
            case 10: {
                // 垂直与对角线组合：先从下向上，再斜向移动，最后在右侧从下向上
                int w_interval = frameStep + frameOffset;
                float p_10 = frameStep * 0.6f;
                float verticalTime = p_10 / 2.0f;
                float diagonalTime = frameStep - p_10;
                float point_1 = frameOffset + verticalTime;
                float point_2 = point_1 + diagonalTime;
                float point_3 = point_2 + verticalTime + frameOffset;
                float point_4 = point_3 + verticalTime;
                float point_5 = point_4 + diagonalTime;
                float point_6 = point_5 + verticalTime;
                if (mode == 1) {
                    // Single pass: up the left edge, diagonally from upper left to lower right,
                    // then up the right edge. As in layer 9, the last leg's upper bound lies past
                    // the cycle.
                    return filter + "[scale]overlay=enable='lt(mod(t," + w_interval + ")," + point_1 + ")*lte(" + frameOffset + ",mod(t," + w_interval
                            + "))':x='0':y='0-((H+h)/" + verticalTime + ")*mod(t-" + frameOffset + "," + w_interval
                            + ")+H'[scale1];[scale1][scale2]overlay=enable='lt(mod(t," + w_interval + ")," + point_2 + ")*lte("
                            + point_1 + ",mod(t," + w_interval + "))':x='0+((W+w+" + width + ")/" + diagonalTime + ")*mod(t-" + point_1 + "," + w_interval
                            + ")-(w+" + (width / 2) + ")':y='0+((H+h+" + height + ")/" + diagonalTime + ")*mod(t-" + point_1 + "," + w_interval
                            + ")-(h+" + (height / 2) + ")'[scale4];[scale4][scale3]overlay=enable='lt(mod(t," + w_interval + "),"
                            + point_3 + ")*lte(" + point_2 + ",mod(t," + w_interval + "))':x='0+(W-w)':y='0-((H+h)/" + verticalTime + ")*mod(t-"
                            + point_2 + "," + w_interval + ")+H'";
                }
                int w_interval2 = frameStep * 2 + frameOffset * 2;
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                // The round trip continues down the right edge, diagonally from lower right to
                // upper left, and down the left edge, ending where the first leg began.
                return filter + "[scale]overlay=enable='lt(mod(t," + w_interval2 + ")," + point_1 + ")*lte(" + frameOffset + ",mod(t," + w_interval2
                        + "))':x='0':y='0-((H+h)/" + verticalTime + ")*mod(t-" + frameOffset + "," + w_interval2
                        + ")+H'[scale7];[scale7][scale2]overlay=enable='lt(mod(t," + w_interval2 + ")," + point_2 + ")*lte(" + point_1
                        + ",mod(t," + w_interval2 + "))':x='0+((W+w+" + width + ")/" + diagonalTime + ")*mod(t-" + point_1 + "," + w_interval2 + ")-(w+"
                        + halfWidth + ")':y='0+((H+h+" + height + ")/" + diagonalTime + ")*mod(t-" + point_1 + "," + w_interval2 + ")-(h+"
                        + halfHeight + ")'[scale8];[scale8][scale3]overlay=enable='lt(mod(t," + w_interval2 + ")," + point_3
                        + ")*lte(" + point_2 + ",mod(t," + w_interval2 + "))':x='0+(W-w)':y='0-((H+h)/" + verticalTime + ")*mod(t-" + point_2
                        + "," + w_interval2 + ")+H'[scale9];[scale9][scale4]overlay=enable='lt(mod(t," + w_interval2 + ")," + point_4
                        + ")*lte(" + point_3 + ",mod(t," + w_interval2 + "))':x='0+(W-w)':y='0+((H+h)/" + verticalTime + ")*mod(t-" + point_3
                        + "," + w_interval2 + ")-h'[scale10];[scale10][scale5]overlay=enable='lt(mod(t," + w_interval2 + ")," + point_5
                        + ")*lte(" + point_4 + ",mod(t," + w_interval2 + "))':x='0-((W+w+" + width + ")/" + diagonalTime + ")*mod(t-" + point_4
                        + "," + w_interval2 + ")+(W+" + halfWidth + ")':y='0-((H+h+" + height + ")/" + diagonalTime + ")*mod(t-" + point_4 + "," + w_interval2
                        + ")+(H+" + halfHeight + ")'[scale11];[scale11][scale6]overlay=enable='lt(mod(t," + w_interval2 + ")," + point_6
                        + ")*lte(" + point_5 + ",mod(t," + w_interval2 + "))':x='0':y='0+((H+h)/" + verticalTime + ")*mod(t-" + point_5 + ","
                        + w_interval2 + ")-h'";
            }
            default:
                // Unknown layers yield null rather than an exception, so the result has to be
                // checked before it is used as a filter.
                return null;
        }
    }
}
