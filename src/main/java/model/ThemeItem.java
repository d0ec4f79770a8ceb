/*
 * Value object for one catalogue theme entry. It has no setters and no constructor that takes
 * values, so its fields are filled only by reflective parsing or by Java deserialization. Every
 * getter returns its field unchanged. The fields fall into groups: list previews, the background
 * (colour, image flag and URL, a black overlay alpha), show and hide animations, keypad images for
 * the password screen, and images, colours and sizes for the pattern screen.
 */
package model;

import java.io.Serializable;

/**
 * One downloadable lock theme as the theme catalogue lists it (parsed with Gson; field names are
 * the catalogue's). Colours are ARGB ints; the URLs are absolute.
 */
public class ThemeItem implements Serializable {

	/**
	 * Field names double as catalogue keys, so renaming a field leaves it at its default when an
	 * entry is parsed.
	 */
	private int index;
	private String name;
	private String title;
	private String pathSmall;
	private String pathLarge;
	private String patternPreview;
	private String passwordPreview;
	/**
	 * A colour key missing from an entry leaves the int at 0, which as ARGB is fully transparent
	 * black, not an error.
	 */
	private int backgroundColor;
	private int mainThemeColor;
	/**
	 * The flag and backgroundImageUrl are separate keys, and nothing here ties them together, so a
	 * true flag may come with a null URL.
	 */
	private boolean backgroundImage;
	private String backgroundImageUrl;
	private String background;
	/**
	 * Kept exactly as parsed; this class does not clamp it to any alpha range.
	 */
	private int backgroundBlackAlpha;
	private boolean showThemeIcon;
	private boolean showAppName;
	private boolean lockMessageCustomize;
	private String lockMessage;
	private String animShowType;
	/**
	 * Durations are taken as parsed, so a missing key gives 0 ms.
	 */
	private int animShowMillis;
	private String animHideType;
	private int animHideMillis;
	private int passwordType;
	private String passwordNormalUrl;
	private String passwordPressUrl;
	private boolean passwordFullTintColor;
	private int patternType;
	private String btnDefaultUrl;
	private String btnTouchedUrl;
	private String circleDefaultUrl;
	private String circleSelectedUrl;
	private String circleRedUrl;
	private int patternColorRegular;
	private int patternColorError;
	private int patternColorSuccess;
	private int patternColorPath;
	private int patternSizePath;
	private boolean patternBound;
	private boolean patternScale;

	public int getIndex() { return index; }
	public String getName() { return name; }
	public String getTitle() { return title; }
	public String getPathSmall() { return pathSmall; }
	public String getPathLarge() { return pathLarge; }
	public String getPatternPreview() { return patternPreview; }
	public String getPasswordPreview() { return passwordPreview; }
	public int getBackgroundColor() { return backgroundColor; }
	public int getMainThemeColor() { return mainThemeColor; }
	public boolean hasBackgroundImage() { return backgroundImage; }
	public String getBackgroundImageUrl() { return backgroundImageUrl; }
	public String getBackground() { return background; }
	public int getBackgroundBlackAlpha() { return backgroundBlackAlpha; }
	public boolean getShowThemeIcon() { return showThemeIcon; }
	public boolean getShowAppName() { return showAppName; }
	public boolean getLockMessageCustomize() { return lockMessageCustomize; }
	public String getLockMessage() { return lockMessage; }
	public String getAnimShowType() { return animShowType; }
	public int getAnimShowMillis() { return animShowMillis; }
	public String getAnimHideType() { return animHideType; }
	public int getAnimHideMillis() { return animHideMillis; }
	public int getPasswordType() { return passwordType; }
	public String getPasswordNormalUrl() { return passwordNormalUrl; }
	public String getPasswordPressUrl() { return passwordPressUrl; }
	public boolean getPasswordFullTintColor() { return passwordFullTintColor; }
	public int getPatternType() { return patternType; }
	public String getBtnDefaultUrl() { return btnDefaultUrl; }
	public String getBtnTouchedUrl() { return btnTouchedUrl; }
	public String getCircleDefaultUrl() { return circleDefaultUrl; }
	public String getCircleSelectedUrl() { return circleSelectedUrl; }
	public String getCircleRedUrl() { return circleRedUrl; }
	public int getPatternColorRegular() { return patternColorRegular; }
	public int getPatternColorError() { return patternColorError; }
	public int getPatternColorSuccess() { return patternColorSuccess; }
	public int getPatternColorPath() { return patternColorPath; }
	public int getPatternSizePath() { return patternSizePath; }
	public boolean getPatternBound() { return patternBound; }
	public boolean getPatternScale() { return patternScale; }
}
