/*
 * Draws a single-series line chart as an Android View. It shows a gradient-filled area under a
 * polyline, dashed ruler and reference lines, an optional limit line, point markers, X labels and
 * an optional touch marker. Data enters through setData, setupView or addData.
 * calculateChartParams turns the view size, margins and label sizes into the X axis position, plot
 * height and slot width; getPoints maps each value to pixels, and generatePath and
 * generateShadowPath build the two Paths that onDraw strokes and fills. onLayout must run with a
 * real size first, because it builds the gradient and the axis positions that onDraw and several
 * setters read.
 */
package com.raltelio.ck2bao.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.model.AcharModel;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.Collections;

public class HealthPathChartView extends View {
    private static final String TAG = "PathChartView";
    private static final int CHART_MARGIN = 2;
    private static final int X_OFFSET = 0;


    /**
     * 标尺线的颜色
     */
    private int mRulerLineColor = Color.parseColor("#f9b5a8");
    /**
     * 折线的颜色
     */
    private int mDataLineColor = Color.parseColor("#ee7179");
    /**
     * 点的边的颜色
     */
    private int mDataAreaLineColor = Color.RED;
    /**
     * 折线点的颜色
     */
    private int mPointColor = Color.parseColor("#f7c0bd");
    /**
     * 折线点中心的颜色
     */
    private int mPointCenterColor = Color.parseColor("#ff6e76");
    /**
     * 滑动时触摸线的颜色
     */
    private int mTouchingLineColor = Color.RED;
    /**
     * 文字的颜色
     */
    private int mTextColor = Color.parseColor("#888888");
    /**
     * Path阴影的开始颜色
     */
    private int mPathShadowStartColor = Color.rgb(170, 200, 220);
    /**
     * Path阴影的结束颜色
     */
    private int mPathShadowEndColor = Color.rgb(120, 200, 200);

    /**
     * 默认数据数目
     */
    private static final int DEFAULT_DATA_SIZE = 6;
    /**
     * 坐标点的半径
     */
    public static int POINT_R = (int) (2 * BaoPlusApplication.getInstance().getDensity());
    /**
     * Radius for the hollow point style; POINT_R is used for filled points, the base line end
     * dots, the touch marker and the touch hit tolerance. Both are static and scaled by density,
     * e.g. density 3 gives POINT_R 6 and DATA_POINT_R (int) 7.5 = 7.
     */
    public static int DATA_POINT_R = (int) (2.5 * BaoPlusApplication.getInstance().getDensity());
    /**
     * 上下左右的內边距
     */
    private int mChartMarginTop = 5;
    /**
     * Margins are in pixels: top is the upper edge of the plot, left is added before the Y label
     * column, right is cut from the width and bottom sits below the X label row.
     */
    private int mChartMarginLeft = 0;
    private int mChartMarginRight = 5;
    private int mChartMarginBottom = 5;

    /**
     * Y轴文字宽度
     */
    private int mYTextWidth = 0;
    /**
     * X轴文字的高度
     */
    private int mXTextHeight = 0;
    /**
     * 是否显示竖直虚线
     */
    private boolean mIsVerticalLineShow = false;
    /**
     * 是否显示水平虚线
     */
    private boolean mIsHorizontalLineShow = false;
    /**
     * 是否顶部基础线
     */
    private boolean mIsBaseTopLineShow = true;
    /**
     * 是否显示底部基础线
     */
    private boolean mIsBaseBottomLineShow = true;
    /**
     * 是否显示X轴文字
     */
    private boolean mDrawXText = true;
    /**
     * 是否显示Y轴文字
     */
    private boolean mDrawYText = false;
    /**
     * 点是否实心,false 表示空心
     */
    private boolean mPointIsFill = true;
    /**
     * 是否显示最大最小点,默认不显示
     */
    private boolean mIsShownMaxAndMin = false;
    /**
     * 是否显示两边的基础点，默认不显示
     */
    private boolean mIsShownBaseLinePoint = false;
    /**
     * 是否显示虚线（Panth），默认显示
     */
    private boolean mIsDashEffects = true;
    /**
     * 是否圆点变换，默认不变换
     */
    private boolean mIsCircleColorChange = false;


    /**
     * 是否显示标尺线，默认显示
     */
    private boolean mIsShowDashLine = true;
    /**
     * 是否触摸跟踪
     */
    private boolean mAttrackTouching = false;
    /**
     * 是否正在滑动
     */
    private boolean mIsTouching = false;
    /**
     * 触摸点X，Y轴坐标
     */
    private float mTouchingX = 0;
    private float mTouchingY = 0;
    /**
     * 触摸点在数据中的索引
     */
    private int mTouchingIndex = -1;

    /**
     * Y轴上文字的大小
     */
    private static float mTextSize = 10;

    /**
     * 折线图上折点，即数据点
     */
    private ArrayList<ChartViewPoint> mPoints = new ArrayList<>();

    /**
     * 折线Path阴影的Path
     */
    private Path mShadowPath;
    /**
     * 折线的Path
     */
    private Path mPath;
    /**
     * 水平基线
     */
    private ArrayList<BaseLine> mBaseLines;

    /**
     * 数据左边界
     */
    private float mYAxisPosition;
    /**
     * X轴位置
     */
    private float mXAxisPosition;
    /**
     * Set by calculateChartParams; setShadowColors treats a value above 0 as proof that the view
     * has been measured.
     */
    private float mHeight;

    /**
     * Pixel height between the top margin and the X axis; a value equal to mMaxValue lands on the
     * top margin. Example: axis 179, top 5 gives 174, so value 15 with max 30 sits at 179 - 87 =
     * 92.
     */
    private float mValidHeight;
    /**
     * 视图宽度
     */
    private float mWidth;

    /**
     * Five pixels drawn, five skipped, phase 1; shared by the ruler, reference and vertical lines.
     */
    private PathEffect mDashEffects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
    /**
     * One Paint is reused for the shadow, reference lines, points, polyline and touch line, so
     * onDraw resets its shader, style, colour and effect before each layer.
     */
    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used for the grid, horizontal ruler, Y edge and top and bottom base lines; onDraw sets its
     * colour and width at the start of every frame.
     */
    private Paint mEageLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint();
    /**
     * Vertical gradient from the top margin down to the X axis; built in onLayout and
     * setShadowColors.
     */
    private LinearGradient mPathGradient;
    private OnDataTouchListener mOnDataTouchListener;
    private Point mTouchingPoint;


    /**
     * 数据的Key
     */
    private ArrayList<String> mDataKeys = new ArrayList<>();
    /**
     * 数据
     */
    private ArrayList<AcharModel.XYModel> mDataValues = new ArrayList<>();
    /**
     * 图表中没有数据时显示的文字
     */
    private String mNoDataHintString = "";
    /**
     * 返回数据集的实际大小但图表中的数据数目固定，数据不足时有空位，超过时可滚动
     */
    private int mDataSize;
    /**
     * Number of horizontal slots that mXUnit divides the width into; setData resets it to the key
     * count and addData scrolls once the data outgrows it.
     */
    private int mFixDataSize = DEFAULT_DATA_SIZE;
    /**
     * 图表中的最大值
     */
    private float mMaxValue = 30f;
    /**
     * 图表标尺线的间隔值
     */
    private float mAverageValue = 5;
    private float mMaxData = 0;
    private float mMinData = 0;
    /**
     * 标尺线个数
     */
    private float mRulerCount = mMaxValue / mAverageValue;

    /**
     * Pixel gap between two slots; drawing, labels and touch matching all shift left by
     * mOffsetIndex * mXUnit.
     */
    private float mXUnit = 0;
    /**
     * 绘制时Y轴位置的偏移量，即点集固定，X轴上偏移多少个点距离
     */
    int mOffsetIndex = 0;
    /**
     * Appended to each Y ruler label.
     */
    private String mYUnitStr = "";
    /**
     * Texts drawn at the top right and bottom right corners when mIsShownMaxAndMin is set.
     */
    private String mMax = "";
    private String mMin = "";
    /**
     * Holds a pixel Y position, not a data value; setmLimit converts a value into it.
     */
    private float mLimit = 0.1f;
    private boolean isDrawLimit = false;
    private int mEageLineColor = Color.GRAY;
    /**
     * Enables the two vertical lines at the left and right plot edges.
     */
    private boolean isShowEageLineY = false;
    /**
     * Enables vertical grid lines, one per 20 data items.
     */
    private boolean isShowGridLineY = false;
    private Paint mLimitPaint = new Paint();
    /**
     * Stays 0, which is Color.TRANSPARENT, until setmLimitColor is called.
     */
    private int mLimitColor;

    public HealthPathChartView(Context context) {
        super(context);
        // All three constructors end in init, so the paths, the base line list and the text
        // metrics exist before any setter runs.
        init();
    }

    /**
     * 从XML中定义时需要该构造函数
     *
     * @param context
     * @param attrs
     */
    public HealthPathChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 从XML中定义时需要该构造函数
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public HealthPathChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The radii are static, so each new instance recomputes them from the current density and
        // every instance shares the result.
        POINT_R = (int) (2 * BaoPlusApplication.getInstance().getDensity());
        DATA_POINT_R = (int) (2.5 * BaoPlusApplication.getInstance().getDensity());
        mShadowPath = new Path();
        mPath = new Path();
        mBaseLines = new ArrayList<>();
        // mTextSize is static, so a size set by setTextSize on one view is the one that later
        // instances start from.
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(getmTextColor());
        // Reserves a label row of the full font height below the X axis.
        mXTextHeight = (int) getPaintTextHeight(mTextPaint);
        // mDrawYText is false by default, so the Y label column starts at width 0.
        if (mDrawYText) {
            mYTextWidth = (int) (getTextWidth(mTextPaint, String.valueOf(mMaxValue)));
        }
    }

    /**
     * 测量折线图的一些参数
     */
    private void calculateChartParams() {
        // Reads the size that the layout pass assigned; both are 0 before the first layout.
        mHeight = getHeight();
        mWidth = getWidth();
        if (mHeight == 0 || mWidth == 0) return;//情况极少视图还没测量
        // This must run before getPoints and the path building, because generatePath shifts by
        // mOffsetIndex * mXUnit.
        // The axis sits above the bottom margin, the X label row and a 4px gap. Example: height
        // 200, margin 5, text height 12 gives an axis at 179.
        mXAxisPosition = mHeight - mChartMarginBottom - mXTextHeight - 4;
        // The plot starts right of the left margin, the Y label column and a 2px gap; with the
        // defaults this is 0 + 0 + 2 = 2.
        mYAxisPosition = mChartMarginLeft + mYTextWidth + 2;
        // Must follow the two positions above, since the slot width is measured from
        // mYAxisPosition to the right margin.
        initXUnit();
        // Set before getPoints, which reads mValidHeight rather than its height argument.
        mValidHeight = mXAxisPosition - mChartMarginTop;
        // Replaces mPoints; the result is null when mDataValues is null, which onDraw turns into
        // the no-data hint.
        mPoints = getPoints(mDataValues, mMaxValue, mXAxisPosition, mXAxisPosition - mChartMarginTop);
        CLog.d(TAG, "calculateChartParams*******************" + (mDataValues == null ? 0 : mDataValues.size()) + "  mPoints:" + (mPoints == null ? 0 : mPoints.size()));
        initPaths();
    }

    /**
     * 图表所有点生成对应的Path
     */
    private void initPaths() {
        // Needs at least two points; with fewer, both paths are not rebuilt and keep what they
        // held before.
        if (mPoints != null && mPoints.size() > 1) {
            CLog.d(TAG, "initpaths*******************");
            generatePath(mPoints, mPath, mOffsetIndex);
            generateShadowPath(mPoints, mShadowPath, mOffsetIndex);
        }
    }


    /**
     * 图表中X轴单位长度
     */
    private void initXUnit() {
        // Spreads the slots so the first sits on the Y axis and the last on the right margin.
        // Example: width 300, axis 2, right margin 5 and 6 slots give 293 / 5 = 58.6.
        if (mFixDataSize > 1) {
            mXUnit = (mWidth - mYAxisPosition - mChartMarginRight) / (mFixDataSize - 1);
        } else {
            // A single slot takes the whole plot width.
            mXUnit = (mWidth - mYAxisPosition - mChartMarginRight);
        }
    }

    /**
     * 布局变化时重新计算图表参数
     *
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Parameters are only recomputed when the bounds change, and the gradient is built
        // afterwards because it needs the new mXAxisPosition.
        super.onLayout(changed, left, top, right, bottom);
        CLog.d(TAG, "是否变化********：" + changed);
        if (changed) {
            calculateChartParams();
            mPathGradient = new LinearGradient(0, mChartMarginTop,
                    0, mXAxisPosition,
                    mPathShadowStartColor, mPathShadowEndColor,
                    Shader.TileMode.CLAMP);
        }
    }


    /**
     * 根据不同参数绘制效果
     * 1.绘制标尺线（虚线）
     * 2.绘制实际数据标尺线
     * 3.绘制折线阴影
     * 4.绘制折线
     * 5.绘制折点（包括中心点）
     * 6.绘制底部基础线
     * 7.绘制最大最小值
     * 8.绘制触摸线
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CLog.d(TAG, "onDraw  **********：" + mPathGradient.toString() + " " + mShadowPath.toString());
        // The style ends as FILL; drawLine ignores style, so only colour and width matter for the
        // lines this paint draws.
        mEageLinePaint.setStrokeWidth(2);
        mEageLinePaint.setStyle(Paint.Style.STROKE);
        mEageLinePaint.setStyle(Paint.Style.FILL);
        mEageLinePaint.setColor(mEageLineColor);

        //绘制图表路径阴影效果
        mLinePaint.setShader(mPathGradient);
        // The shadow is drawn first so every later layer paints over it, and the shader is cleared
        // right after so later colour fills are not gradient-filled.
        mLinePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mShadowPath, mLinePaint);
        mLinePaint.setShader(null);
        //绘制标尺线和标尺线文字
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setColor(mRulerLineColor);
        // This dash effect stays on mLinePaint into the reference line loop unless mIsDashEffects
        // turns it off there.
        mLinePaint.setPathEffect(mDashEffects);
        mTextPaint.setColor(mTextColor);
        if (isShowGridLineY) {
            // Passes the real data count, so the grid depends on how much data there is rather
            // than on the slot count.
            setGridLineText(canvas, mDataSize, mEageLinePaint);
        }
        // Runs for i from 0 up to mRulerCount inclusive. Example: max 30, step 5 gives 6, so 7
        // lines step up from the axis by 174 / 6 = 29px each.
        float mRulerLineY = 0;
        for (int i = 0; i < mRulerCount + 1; i++) {

            //绘制标尺线文字
            if (mRulerCount != 0) {
                mRulerLineY = (mXAxisPosition -
                        (mXAxisPosition - mChartMarginTop) / mRulerCount * i);
                if (mIsHorizontalLineShow) {
                    canvas.drawLine(mYAxisPosition, mRulerLineY, mWidth - mChartMarginRight, mRulerLineY, mEageLinePaint);
                }
                // When Y text is shown, the bottom ruler (i == 0) gets a computed label, (int)
                // (step * 0) = 0 plus the unit, centred in the Y label column.
                if (mDrawYText && i == 0) {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText((int) (mAverageValue * i) + mYUnitStr, mYAxisPosition / 2, mRulerLineY, mTextPaint);
                } else {
                    canvas.drawText(4.5 + mYUnitStr, mYAxisPosition - mTextPaint.measureText("4.5"), mRulerLineY, mTextPaint);
                    canvas.drawLine(mYAxisPosition, mRulerLineY, mYAxisPosition, mRulerLineY, mEageLinePaint);
                }
            }
            CLog.d(TAG, "mRulerCount==" + mRulerCount);
        }
        //绘制结果数据标尺线
        float baseLineY = 0;
        // Each reference line spans the plot at its own value, in its own colour.
        for (BaseLine bl : mBaseLines) {
            // Hidden lines are painted transparent rather than skipped, so baseLineY is still
            // computed for them.
            if (mIsShowDashLine) {
                mLinePaint.setColor(bl.color);
            } else {
                mLinePaint.setColor(Color.TRANSPARENT);
            }
            if (mIsDashEffects) {
                mLinePaint.setPathEffect(mDashEffects);
            } else {
                mLinePaint.setPathEffect(null);
                mLinePaint.setStrokeWidth(2);
            }
            // Uses the same mapping as the data points. Example: value 10, max 30, axis 179, top 5
            // gives 179 - 58 = 121. After the loop baseLineY holds the last line's Y, or 0 with no
            // lines, and the hollow-point colour test reads it.
            baseLineY = mXAxisPosition - (mXAxisPosition - mChartMarginTop) * bl.value.floatValue() / mMaxValue;
            canvas.drawLine(mYAxisPosition, baseLineY, mWidth - mChartMarginRight, baseLineY, mLinePaint);
        }
        // Cleared so the base line dots, polyline and points draw solid.
        mLinePaint.setPathEffect(null);

        //绘制点的边线
        mLinePaint.setColor(mDataAreaLineColor);
        // This red fill setup is what the base line end dots below are drawn with.
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeWidth(1);

        if (isDrawLimit) {//是否画限值线
            mLimitPaint.setStyle(Paint.Style.STROKE);
            mLimitPaint.setStrokeWidth(1);
            mLimitPaint.setTextAlign(Paint.Align.CENTER);
            mLimitPaint.setColor(getmLimitColor());
            mLimitPaint.setStyle(Paint.Style.FILL);
            // Recomputed every frame as the Y of value 1, so any position stored by setmLimit is
            // replaced while isDrawLimit is on. Example: axis 179, valid height 174, max 30 gives
            // about 173.2.
            mLimit = mXAxisPosition - 1 * mValidHeight * (1) / mMaxValue;
            mLimitPaint.setTextSize(20);
            canvas.drawText("0.1", mYAxisPosition - mLimitPaint.measureText("0.1"), mLimit, mLimitPaint);
            mLimitPaint.setStrokeWidth(2);

            canvas.drawLine(mYAxisPosition, mLimit, mWidth - mChartMarginRight, mLimit, mLimitPaint);
        }

        // The two vertical edge lines run from the top margin down to the X axis at both plot
        // edges.
        if (isShowEageLineY) {
            canvas.drawLine(mYAxisPosition, mChartMarginTop, mYAxisPosition, mXAxisPosition, mEageLinePaint);
            canvas.drawLine(mWidth - mChartMarginRight, mChartMarginTop, mWidth - mChartMarginRight, mXAxisPosition, mEageLinePaint);
            //画边线
        }

        //绘制底部基础线和底部基础点
        if (mIsBaseBottomLineShow) {
            // The bottom base line lies on the X axis itself.
            canvas.drawLine(mYAxisPosition, mXAxisPosition, mWidth - mChartMarginRight, mXAxisPosition, mEageLinePaint);
            if (mIsShownBaseLinePoint) {
                canvas.drawCircle(mYAxisPosition + 0, mXAxisPosition, POINT_R, mLinePaint);
                canvas.drawCircle(mWidth - mChartMarginRight, mXAxisPosition, POINT_R, mLinePaint);
            }
        }

        //绘制顶部基础线和顶部基础点
        if (mIsBaseTopLineShow) {
            canvas.drawLine(mYAxisPosition, mChartMarginTop, mWidth - mChartMarginRight, mChartMarginTop, mEageLinePaint);
            if (mIsShownBaseLinePoint) {
                canvas.drawCircle(mYAxisPosition + 0, mChartMarginTop, POINT_R, mLinePaint);
                canvas.drawCircle(mWidth - mChartMarginRight, mChartMarginTop, POINT_R, mLinePaint);
            }
        }

        //绘制最大最小值
        if (mIsShownMaxAndMin) {
            // The alignment is saved and restored so this right-aligned text leaves the previous
            // setting in place.
            Paint.Align tempAlign = mTextPaint.getTextAlign();
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            // The max text's baseline sits one label height plus 2px below the top margin, and the
            // min text sits 4dp above the axis.
            canvas.drawText(mMax, mWidth - mChartMarginRight, mChartMarginTop + mXTextHeight + 2, mTextPaint);
            canvas.drawText(mMin, mWidth - mChartMarginRight, mXAxisPosition - 4 * BaoPlusApplication.getInstance().getDensity(), mTextPaint);
            mTextPaint.setTextAlign(tempAlign);
        }

        //绘制竖线和竖线上文字
        mLinePaint.setColor(mRulerLineColor);
        mLinePaint.setPathEffect(mDashEffects);
        CLog.d(TAG, "mFixDataSize:" + mFixDataSize);
        // Slot count and data count are passed separately, because only the case of one slot with
        // one data item centres its line and label.
        setVerticalLineText(canvas, mFixDataSize, mDataSize, mLinePaint, mIsVerticalLineShow, mDrawXText);
        mLinePaint.setPathEffect(null);

        //绘制折线
        mLinePaint.setColor(getmDataLineColor());
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);
        // mPoints is null only when the values list was null; the hint is drawn 1.4 times larger,
        // centred, and the size is restored.
        if (mPoints == null) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(mTextSize * 1.4f);
            canvas.drawText(mNoDataHintString, mWidth / 2, mHeight / 2, mTextPaint);
            mTextPaint.setTextSize(mTextSize);
        } else {
            canvas.drawPath(mPath, mLinePaint);
        }

        //绘制折点（包括折点中心点）
        float trackX = mOffsetIndex * mXUnit;
        if (mPoints != null && mPoints.size() > 0) {
            // Filled mode draws one POINT_R circle per point in mPointColor.
            if (mPointIsFill) {
                mLinePaint.setColor(mPointColor);
                mLinePaint.setStyle(Paint.Style.FILL);
                for (int i = mOffsetIndex; i < mPoints.size(); i++) {
                    canvas.drawCircle(mPoints.get(i).x + 0 - trackX, mPoints.get(i).y, POINT_R, mLinePaint);
                }
            } else {
                // Hollow mode draws an outer circle and then a centre circle 1px smaller over it,
                // leaving a 1px ring.
                mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mLinePaint.setStrokeWidth(1);
                for (int i = mOffsetIndex; i < mPoints.size(); i++) {
                    // A smaller Y is higher on screen, so the ring turns rgb(253, 139, 138) when
                    // the point is at or above the last reference line. Example: line at 121 and
                    // point at 100 gives a coloured ring. With no reference lines baseLineY is 0.
                    if (baseLineY >= mPoints.get(i).y && mIsCircleColorChange) {
                        mLinePaint.setColor(Color.rgb(253, 139, 138));
                    } else {
                        mLinePaint.setColor(Color.WHITE);
                    }
                    canvas.drawCircle(mPoints.get(i).x + 0 - trackX, mPoints.get(i).y, DATA_POINT_R, mLinePaint);
                }
                mLinePaint.setColor(mPointCenterColor);
                for (int i = mOffsetIndex; i < mPoints.size(); i++) {
                    canvas.drawCircle(mPoints.get(i).x + 0 - trackX, mPoints.get(i).y, DATA_POINT_R - 1, mLinePaint);
                }
            }
        }

        //绘制选择点
        if (mAttrackTouching && mIsTouching && mTouchingX > mYAxisPosition - POINT_R) {
            mLinePaint.setColor(mTouchingLineColor);
            canvas.drawLine(mTouchingX, mChartMarginTop + 20 * BaoPlusApplication.getInstance().getDensity(), mTouchingX, mXAxisPosition, mLinePaint);
            mLinePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mTouchingX, mXAxisPosition, POINT_R, mLinePaint);
            mLinePaint.setPathEffect(null);
        }
    }

    /**
     * Integer division gives one line per 20 items, so fewer than 20 items draw none. A single
     * line is centred; otherwise lines start at the Y axis, spaced by width / count. Example: 60
     * items give 3 lines at 0, 1/3 and 2/3 of the plot width.
     */
    private void setGridLineText(Canvas canvas, int segment, Paint linePaint) {
        int yNumber = segment / 20;
        if (yNumber != 0) {
            float yGridWidth = (mWidth - mYAxisPosition - mChartMarginRight) / yNumber;
            for (int y = 0; y < yNumber; y++) {
                float yGStartAxis;
                float yGridStartWidth;
                if (yNumber == 1 && yNumber == 1) {
                    yGStartAxis = mYAxisPosition + (mWidth - mYAxisPosition - mChartMarginRight) / 2;
                    yGridStartWidth = 0;
                } else {
                    yGStartAxis = mYAxisPosition;
                    yGridStartWidth = y * yGridWidth;
                }
                canvas.drawLine(yGStartAxis + yGridStartWidth, mChartMarginTop, yGStartAxis + yGridStartWidth, mXAxisPosition, linePaint);
            }
        }

    }

    /**
     * 绘制竖线和X轴文字
     *
     * @param canvas
     * @param count
     * @param sum
     * @param paint
     */
    private void setVerticalLineText(Canvas canvas, int count, int sum, Paint paint, boolean isShowRullerLine, boolean isShowText) {

        // Draws one line and label per slot, not per data item.
        for (int i = 0; i < count; i++) {
            float xCenterPosition;
            if (sum == 1 && count == 1) {
                //单独一个数据时
                xCenterPosition = mYAxisPosition + (mWidth - mYAxisPosition - mChartMarginRight) / 2;
            } else {
                //固定刻度
                xCenterPosition = mYAxisPosition + mXUnit * i;
            }
            xCenterPosition += 0;
            if (isShowRullerLine) {
                //画竖线
                canvas.drawLine(xCenterPosition, mChartMarginTop, xCenterPosition, mXAxisPosition, paint);
            }
            // The first label is left-aligned so it starts at the Y axis, the last is
            // right-aligned so it ends at the right margin, and the others are centred; this keeps
            // edge labels inside the plot.
            if (isShowText) {//显示标尺
                if (i == 0) {
                    if (sum == 1 && count == 1) {
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                    } else {
                        mTextPaint.setTextAlign(Paint.Align.LEFT);
                    }
                } else if (i == count - 1) {
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                }
                // Labels are read from mOffsetIndex + i so they scroll with the points, and slots
                // without a key get no label.
                if (mOffsetIndex + i < mDataKeys.size()) {
                    // The label baseline sits one text height plus 2px below the axis, inside the
                    // row reserved by mXTextHeight.
                    canvas.drawText(mDataKeys.get(mOffsetIndex + i), xCenterPosition, mXAxisPosition + 2 + mXTextHeight, mTextPaint);
                }
            }
        }

    }

    /**
     * 配置图表中数据点的Path
     *
     * @param points
     */
    private void generatePath(ArrayList<ChartViewPoint> points, Path path, int index) {
        // Returns without touching the path when the offset is at or past the end, so the previous
        // shape stays.
        if (points == null || index >= points.size()) {
            return;
        }
        // Reset so the path is rebuilt from scratch rather than extended.
        path.reset();
        float trackX = index * mXUnit;
        //绘制数据线Path
        path.moveTo(points.get(index).x - trackX + 0, points.get(index).y);
        CLog.d(TAG, "pathY:" + points.get(index).y + " points.x:" + points.get(index).x);
        for (int i = index + 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x - trackX + 0, points.get(i).y);
        }
    }

    /**
     * 配置图表Path的阴影Path
     *
     * @param points
     * @param path
     */
    private void generateShadowPath(ArrayList<ChartViewPoint> points, Path path, int index) {
        // Closes the polyline into an area: from the last point straight down to the axis, back to
        // the Y axis and closed to the first point.
        if (points.size() == 0) {
            return;
        }
        generatePath(points, path, index);
        path.lineTo(points.get(points.size() - 1).x - index * mXUnit + 0,
                mXAxisPosition);
        path.lineTo(mYAxisPosition + 0, mXAxisPosition);
        path.close();
    }


    /**
     * 获取匹配的点在points中的索引
     *
     * @param x
     * @param points
     * @return
     */
    private int getMatchPoint(float x, ArrayList<ChartViewPoint> points, int index) {
        // Only X is compared: it returns the first index from the offset whose shifted X is within
        // POINT_R of the touch, or -1. Example: POINT_R 6, point at 120, touch at 115 matches.
        if (points != null) {
            for (int i = index; i < points.size(); i++) {
                if (Math.abs(points.get(i).x - index * mXUnit - x) <= POINT_R)
                    return i;
            }
        }
        return -1;
    }


    /**
     * 触摸View监听
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With tracking off, events get the default View handling. With tracking on, every event
        // is consumed and only DOWN, UP and CANCEL change mIsTouching; each event updates the
        // coordinates, the touched index and the listener, then redraws.
        if (!mAttrackTouching) {
            return super.onTouchEvent(event);
        }
        mTouchingX = event.getX();
        mTouchingY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                break;
        }
        // The index is absolute within mPoints, not relative to the visible window.
        mTouchingIndex = getMatchPoint(mTouchingX, mPoints, mOffsetIndex);
        if (mOnDataTouchListener != null && mTouchingIndex != -1) {
            // isEnd is true only for UP and CANCEL; touches that match no point are not reported.
            mOnDataTouchListener.onDataTouch(mTouchingIndex, (int) mTouchingX, !mIsTouching);
        }
        invalidate();
        return true;
    }


    /**
     * Builds a square of side 2 * POINT_R centred on the point.
     */
    private RectF pointToRect(Point pointF) {
        return new RectF(pointF.x - POINT_R, pointF.y - POINT_R, pointF.x + POINT_R, pointF.y + POINT_R);
    }

    /**
     * 将数据添加到坐标系内
     *
     * @param datas
     * @param maxValue
     * @param xAsixPos
     * @param height
     * @return
     */
    private ArrayList<ChartViewPoint> getPoints(ArrayList<AcharModel.XYModel> datas, float maxValue,
                                                float xAsixPos, float height) {
        // Null in, null out, which is the state that makes onDraw show the hint.
        if (datas == null) return null;
        int length = datas.size();
        ArrayList<ChartViewPoint> points = new ArrayList<>(length);
        // Spacing here uses mDataSize and not mFixDataSize. A single value is centered
        // horizontally.
        float xUnit = (mWidth - mYAxisPosition - mChartMarginRight) / (mDataSize - 1);
        for (int i = 0; i < length; i++) {
            float xCenterPosition;
            if (length == 1) {
                xCenterPosition = mYAxisPosition + (mWidth - mYAxisPosition - mChartMarginRight) / 2;
            } else {
                xCenterPosition = mYAxisPosition + xUnit * i;
            }
            float num = datas.get(i).getY();
            // Value 0 lands on the axis and maxValue on the top margin; larger values go above the
            // top margin and negative ones below the axis.
            float yPosition = xAsixPos - mValidHeight * num / maxValue;
            points.add(new ChartViewPoint(xCenterPosition, yPosition));
        }
        return points;
    }


    /**
     * 获取Paint所占文字高度大小
     *
     * @param paint
     * @return
     */
    private double getPaintTextHeight(Paint paint) {
        // ascent is negative, so descent - ascent is the full line height, rounded up to whole
        // pixels.
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * 获取文字宽度
     *
     * @param paint
     * @param text
     * @return
     */
    private float getTextWidth(Paint paint, String text) {
        float textWidth = 0;
        textWidth = paint.measureText(text);
        // The 2px pad keeps the widest Y label off the axis.
        return textWidth + 2;
    }


    /**
     * Draws with mTextPaint at whatever alignment and size it currently has.
     */
    private void drawText(String text, int x, int y, Canvas canvas) {
        canvas.drawText(text, x, y, mTextPaint);
    }


    /**
     * X comes from the slot width and absolute index, unlike getPoints, which spaces by data
     * count. Example: axis 2, mXUnit 58.6, index 7 gives 412.2, drawn at 295 after an offset of 2.
     * Y uses the mMaxValue field, not the maxValue argument.
     */
    private ChartViewPoint getPoint(float value, float maxValue, float xAsixPos, float height, int index) {
        float xCenterPosition = mYAxisPosition + mXUnit * index;
        float yPosition = xAsixPos - mValidHeight * value / mMaxValue;
        CLog.d(TAG, "我设置的value:" + value + "  y :" + yPosition + "  xAsixPos:" + xAsixPos);
        return new ChartViewPoint(xCenterPosition, yPosition);
    }

    /**
     * 设置数据
     *
     * @param datas
     * @param maxValue
     * @param averageValue
     */
    public void setupView(ArrayList<String> keys, ArrayList<AcharModel.XYModel> datas, float maxValue, float averageValue) {
        // setData runs first because it resets mFixDataSize; the new scale then needs a second
        // calculateChartParams, since setData computed points against the old max.
        setData(keys, datas);
        mMaxValue = maxValue;
        mAverageValue = averageValue;
        mRulerCount = mMaxValue / mAverageValue;
        calculateChartParams();
        postInvalidate();
    }

    /**
     * 设置图表中数据的数目
     *
     * @param size 图表中数据的数目
     */
    public void setFixedDataSize(int size) {
        // Rejects fewer than 2 slots. Nothing is recomputed here, and a later setData overwrites
        // this with the key count.
        if (size < 2) {
            throw new IllegalArgumentException("size must be more than 1");
        }
        mFixDataSize = size;
    }

    /**
     * 设置图表的数据
     *
     * @param keys   X轴上数值
     * @param values Y轴上数值
     */
    public void setData(ArrayList<String> keys, ArrayList<AcharModel.XYModel> values) {
        if (keys == null) {
            throw new IllegalArgumentException("keys can not be null");
        }
        // A null values list is allowed and leads to the no-data hint; otherwise the sizes must
        // match.
        if (values != null && keys.size() != values.size()) {
            throw new IllegalArgumentException("values' size does not match keys' size");
        }
        // The caller's lists are stored, not copied, so addData appends into them. mOffsetIndex is
        // left as it was.
        mDataKeys = keys;
        mDataValues = values;
        mDataSize = mDataKeys.size();
        // All data is made to fit the width, with one slot per key.
        mFixDataSize = mDataSize;
        calculateChartParams();
        postInvalidate();
    }

    /**
     * 给图表添加一组数据
     *
     * @param xKey   X轴上数值
     * @param yValue Y轴上数值
     */
    public void addData(String xKey, AcharModel.XYModel yValue) {
        if (xKey == null) {
            throw new IllegalArgumentException("keys can not be null");
        }

        // Lists are created lazily so addData also works after setData with null values.
        if (mDataValues == null) {
            mDataValues = new ArrayList<>();
        }
        if (mPoints == null) {
            mPoints = new ArrayList<>();
        }
        mDataKeys.add(xKey);
        mDataValues.add(yValue);
        mDataSize = mDataValues.size();
        // Scrolls so the newest mFixDataSize points stay visible. Example: 6 slots and 8 items
        // give offset 2.
        if (mDataSize > mFixDataSize) {
            mOffsetIndex = mDataSize - mFixDataSize;
        } else {
            mOffsetIndex = 0;
        }
        // Uses the current slot width and axis, so it expects layout to have run already; the
        // mHeight argument is not read by getPoint.
        ChartViewPoint p = getPoint(yValue.getY(), mMaxValue, mXAxisPosition, mHeight, mDataValues.size() - 1);

        mPoints.add(p);
        // The paths are rebuilt directly, without calculateChartParams, so earlier points keep
        // their pixel positions.
        generatePath(mPoints, mPath, mOffsetIndex);
        generateShadowPath(mPoints, mShadowPath, mOffsetIndex);
        mTouchingPoint = null;

        postInvalidate();


    }

    /**
     * 计算出最大值的最小值
     *
     * @param datas
     */
    private void calculateMaxData(ArrayList<Integer> datas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        // Sorts a copy ascending, so the caller's order is untouched: last is max, first is min.
        // Example: [5, 2, 9] gives 9 and 2.
        ArrayList<Integer> tempArrays = new ArrayList<>();
        tempArrays.addAll(datas);
        Collections.sort(tempArrays);
        mMaxData = tempArrays.get(tempArrays.size() - 1);
        mMinData = tempArrays.get(0);
    }

    /**
     * 设置Y轴单位
     *
     * @param unit
     */
    public void setYUnit(String unit) {
        // Null becomes empty, because string concatenation would otherwise print "null" next to
        // each label.
        if (unit == null) {
            mYUnitStr = "";
        } else {
            mYUnitStr = unit;
        }
    }

    /**
     * 设置最大值
     *
     * @param max
     */
    public void setMax(String max) {
        if (max == null) {
            mMax = "";
        } else {
            mMax = max;
        }
    }

    /**
     * 设置最小值
     *
     * @param min
     */
    public void setMin(String min) {
        if (min == null) {
            mMin = "";
        } else {
            mMin = min;
        }
    }

    /**
     * 获取图表中最大值
     *
     * @return
     */
    public Number getTotalvalue() {
        // Returns the float max boxed as a Number.
        return mMaxValue;
    }

    /**
     * 设置图表中的最大值以及标尺中间平均值
     *
     * @param maxValue
     * @param averageValue
     */
    public void setMaxAndAveragevalue(float maxValue, float averageValue) {
        // Unlike setupView, this does not recompute points or redraw; positions change at the next
        // calculateChartParams.
        mMaxValue = maxValue;
        mAverageValue = averageValue;
        mRulerCount = mMaxValue / mAverageValue;
        if (mDrawYText) {
            // The Y label width comes from the max's float text, e.g. "30.0".
            mYTextWidth = (int) (getTextWidth(mTextPaint, String.valueOf(mMaxValue)));
        }
    }


    /**
     * 设置内边距
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setChartMargin(int left, int top, int right, int bottom) {
        // Negative margins are rejected, and nothing is recomputed; the new margins apply at the
        // next calculateChartParams.
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            throw new IllegalArgumentException("Chart margin value can not be less than 0");
        }
        mChartMarginLeft = left;
        mChartMarginTop = top;
        mChartMarginRight = right;
        mChartMarginBottom = bottom;
    }

    public void setChartMarginTop(int top) {
        if (top < 0) {
            throw new IllegalArgumentException("Chart margin value can not be less than 0");
        }
        mChartMarginTop = top;
    }

    public void setChartMarginLeft(int left) {
        if (left < 0) {
            throw new IllegalArgumentException("Chart margin value can not be less than 0");
        }
        mChartMarginLeft = left;
    }

    public void setChartMarginRight(int right) {
        if (right < 0) {
            throw new IllegalArgumentException("Chart margin value can not be less than 0");
        }
        mChartMarginRight = right;
    }

    public void setChartMarginBottom(int bottom) {
        if (bottom < 0) {
            throw new IllegalArgumentException("Chart margin value can not be less than 0");
        }
        mChartMarginBottom = bottom;
    }

    /**
     * 设置渐变色效果
     *
     * @param startColor
     * @param endColor
     */
    public void setShadowColors(int startColor, int endColor) {
        mPathShadowStartColor = startColor;
        mPathShadowEndColor = endColor;
        // Before the first measure the gradient is left alone, and onLayout builds it later with
        // these colours.
        if (mHeight > 0) {
            mPathGradient = new LinearGradient(0, mChartMarginTop,
                    0, mXAxisPosition,
                    mPathShadowStartColor, mPathShadowEndColor,
                    Shader.TileMode.CLAMP);
            postInvalidate();
        }
    }

    /**
     * 是否绘制Y轴文字
     *
     * @return
     */
    public boolean isYTextShow() {
        return mDrawYText;
    }

    /**
     * 设置是否绘制Y轴文字
     *
     * @param show true 绘制
     */
    public void setYTextShow(boolean show) {
        if (mDrawYText != show) {
            mDrawYText = show;
            // The width is measured from the current max only when the flag changes, and applies
            // at the next recalculation.
            mYTextWidth = show ? (int) (getTextWidth(mTextPaint, String.valueOf(mMaxValue))) : 0;
        }
    }

    /**
     * 是否绘制X轴文字
     *
     * @return
     */
    public boolean isXTextShow() {
        return mDrawXText;
    }

    /**
     * 设置是否绘制X轴文字
     *
     * @param show true 绘制
     */
    public void setXTextShow(boolean show) {
        if (mDrawXText != show) {
            mDrawXText = show;
            // A hidden row gets height 0, so the next recalculation moves the X axis down into
            // that space.
            mXTextHeight = show ? (int) getPaintTextHeight(mTextPaint) : 0;
        }
    }

    /**
     * 布尔函数判断竖直方向水平线
     *
     * @return 显示返回true
     */

    public boolean isVerticalLineShow() {
        return mIsVerticalLineShow;
    }

    /**
     * 设置竖直方向水平线
     *
     * @param show
     */
    public void setVerticalLineShow(boolean show) {
        // onDraw reads these flags every frame; no redraw is requested, so a change shows at the
        // next invalidate.
        mIsVerticalLineShow = show;
    }

    /**
     * 布尔函数判断水平方向水平线
     *
     * @return 显示返回true
     */
    public boolean isHorizontalLineShow() {
        return mIsHorizontalLineShow;
    }

    /**
     * 设置水平方向水平线
     *
     * @param show
     */
    public void setHorizontalLineShow(boolean show) {
        mIsHorizontalLineShow = show;
    }

    /**
     * 布尔函数判断顶部基础线
     *
     * @return
     */
    public boolean isBaseTopLineShow() {
        return mIsBaseTopLineShow;
    }

    /**
     * 设置顶部基础线
     *
     * @param show
     */
    public void setBaseTopLineShow(boolean show) {
        mIsBaseTopLineShow = show;
    }

    /**
     * 布尔函数判断底部基础线
     *
     * @return
     */
    public boolean isBaseBottomLineShow() {
        return mIsBaseBottomLineShow;
    }

    /**
     * 设置底部基础线
     *
     * @param show
     */
    public void setBaseBottomLineShow(boolean show) {
        mIsBaseBottomLineShow = show;
    }

    public boolean isPointFill() {
        return mPointIsFill;
    }

    /**
     * true draws plain POINT_R dots; false draws DATA_POINT_R rings with a centre in
     * mPointCenterColor.
     */
    public void setPointFill(boolean isFull) {
        this.mPointIsFill = isFull;
    }

    public boolean isShowMaxAndMin() {
        return mIsShownMaxAndMin;
    }

    /**
     * Read in onDraw, where the mMax and mMin texts are drawn in the right-hand corners.
     */
    public void setShowMaxAndMin(boolean isShowMaxAndMin) {
        this.mIsShownMaxAndMin = isShowMaxAndMin;
    }

    public boolean isShowBaseLinePoint() {
        return mIsShownBaseLinePoint;
    }

    /**
     * Adds POINT_R dots at both ends of the top and bottom base lines when those lines are shown.
     */
    public void setShowBaseLinePoint(boolean isShowPoint) {
        this.mIsShownBaseLinePoint = isShowPoint;
    }

    public boolean isDashEffect() {
        return mIsDashEffects;
    }

    /**
     * Affects only the reference lines; solid ones are drawn 2px wide.
     */
    public void setIsDashEffect(boolean isDashEffects) {
        this.mIsDashEffects = isDashEffects;
    }

    public boolean isCircleColorChange() {
        return mIsCircleColorChange;
    }

    /**
     * Only hollow points change colour; the test compares each point with the last reference line.
     */
    public void setIsCircleColorChange(boolean isCircleColorChange) {
        this.mIsCircleColorChange = isCircleColorChange;
    }

    /**
     * When false, the reference lines are still drawn, but in Color.TRANSPARENT.
     */
    public void setIsShowDashLine(boolean isShowDashLine) {
        this.mIsShowDashLine = isShowDashLine;
    }

    public boolean isShowDashLine() {
        return mIsShowDashLine;
    }

    /**
     * 可触摸时设置为true
     *
     * @param attrack
     */
    public void enableTouchTracking(boolean attrack) {
        // When false, onTouchEvent hands events to View's default handling.
        mAttrackTouching = attrack;
    }

    /**
     * 文字大小
     *
     * @param size
     */
    public void setTextSize(float size) {
        // The size is stored in a static field, so other instances created later start with it;
        // the label height changes the axis position, so the layout is recomputed.
        mTextSize = size;
        mTextPaint.setTextSize(mTextSize);
        mXTextHeight = (int) getPaintTextHeight(mTextPaint);
        //重新计算布局
        calculateChartParams();
        postInvalidate();
    }

    /**
     * 设置折点中心的颜色
     *
     * @param color
     */
    public void setPointCenterColor(int color) {
        // Used only in hollow mode, for the inner circle.
        mPointCenterColor = color;
    }

    /**
     * 设置水平基线
     *
     * @param mDottedLineList
     */
    public void addBaseLine(ArrayList<AcharModel.DottedLineModel> mDottedLineList) {
        // Each entry first removes any existing line with an equal value (equals compares the
        // value only), so re-adding a value replaces its colour. A null or empty list clears all
        // lines.
        if (mDottedLineList != null && mDottedLineList.size() > 0) {
            for (int i = 0; i < mDottedLineList.size(); i++) {
                BaseLine temp = new BaseLine(mDottedLineList.get(i).getY(), mDottedLineList.get(i).getColor());
                int index = mBaseLines.indexOf(temp);
                if (index != -1)
                    mBaseLines.remove(index);
                mBaseLines.add(temp);
            }
        } else {
            mBaseLines.clear();
        }

    }

    /**
     * 添加图表在数据为空时显示的文字
     *
     * @param text
     */
    public void setNoDataHintText(String text) {
        // null is ignored, so the previous hint remains.
        if (text != null) mNoDataHintString = text;
    }

    /**
     * A non-null listener turns tracking on; passing null does not turn it off.
     */
    public void setOnDataTouchListener(OnDataTouchListener listener) {
        if (listener != null) {
            mAttrackTouching = true;
        }
        mOnDataTouchListener = listener;
    }

    /**
     * index is absolute in the point list, xPosition is the truncated touch X, and isEnd is true
     * on lift or cancel.
     */
    public interface OnDataTouchListener {
        void onDataTouch(int index, int xPosition, boolean isEnd);
    }

    /**
     * 水平基准线
     */
    private static class BaseLine {
        /**
         * Compared by value only in equals, which addBaseLine uses to replace lines with the same
         * value.
         */
        Number value;
        int color;

        public BaseLine(Number value, int color) {
            this.value = value;
            this.color = color;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof BaseLine) {
                return this.value.equals(((BaseLine) o).value);
            }
            return false;
        }
    }


    /**
     * Returns a pixel Y, not the value passed to setmLimit.
     */
    public float getmLimit() {
        return mLimit;
    }

    /**
     * 数值转换成坐标Y轴上的值
     *
     * @param limit
     */
    public void setmLimit(float limit) {
        // Uses the current axis and plot height, so it needs a completed layout. Example: axis
        // 179, height 174, max 30 maps 15 to 92.
        float limitY = mXAxisPosition - mValidHeight * (limit) / mMaxValue;
        CLog.d(TAG, "传过来的值：" + limit + " 处理之后：" + limitY + "  mValidHeight:" + mValidHeight + " mXAxisPosition:" + mXAxisPosition);
        this.mLimit = limitY;
    }

    public boolean isDrawLimit() {
        return isDrawLimit;
    }

    public void setDrawLimit(boolean isDrawLimit) {
        // When on, onDraw draws the line and its label and recomputes mLimit itself.
        this.isDrawLimit = isDrawLimit;
    }

    /**
     * Colour of the grid, horizontal ruler, Y edge and top and bottom base lines.
     */
    public void setmEageLineColor(int mmEageLineColor) {
        this.mEageLineColor = mmEageLineColor;
    }

    public int getmEageLineColor() {
        return mEageLineColor;
    }

    public boolean isShowEageLineY() {
        return isShowEageLineY;
    }

    public void setShowEageLineY(boolean isShowEageLineY) {
        this.isShowEageLineY = isShowEageLineY;
    }

    public boolean isShowGridLineY() {
        return isShowGridLineY;
    }

    public void setShowGridLineY(boolean isShowGridLineY) {
        this.isShowGridLineY = isShowGridLineY;
    }


    public int getmTextColor() {
        return mTextColor;
    }

    /**
     * Applied to mTextPaint at each onDraw.
     */
    public void setmTextColor(int mmTextColor) {
        this.mTextColor = mmTextColor;
    }

    public int getmLimitColor() {
        return mLimitColor;
    }

    /**
     * Colour of both the limit line and its label.
     */
    public void setmLimitColor(int mLimitColor) {
        this.mLimitColor = mLimitColor;
    }

    public int getmDataLineColor() {
        return mDataLineColor;
    }

    /**
     * Stroke colour of the polyline.
     */
    public void setmDataLineColor(int mmDataLineColor) {
        this.mDataLineColor = mmDataLineColor;
    }


}
