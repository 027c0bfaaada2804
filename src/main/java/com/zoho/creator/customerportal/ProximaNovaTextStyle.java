/*
 * Lists the ProximaNova weights and slants as TextStyle values. Each value pairs a short style
 * name with the path of its font file under the proximanova folder.
 */
package com.zoho.creator.customerportal;

public enum ProximaNovaTextStyle implements TextStyle {

	NORMAL("normal", "proximanova/ProximaNova-Regular.otf"),
	LIGHT("light","proximanova/ProximaNova-Light.otf"),
	BOLD("bold", "proximanova/ProximaNova-Bold.otf"),
	ITALIC("italic","proximanova/ProximaNovaRegularItalic.otf"),
	BLACK("black","proximanova/ProximaNova-Black.otf"),
	BOLD_ITALIC("boldItalic","proximanova/ProximaNova-BoldIt.otf"),
	EXTRA_BOLD("extraBold","proximanova/ProximaNova-Extrabold.otf"),
	LIGHT_ITALIC("lightItalic","proximanova/ProximaNova-LightItalic.otf"),
	SEMI_BOLD("semiBold","proximanova/ProximaNova-Semibold.otf"),
	SEMI_BOLD_ITALIC("semiBoldItalic","proximanova/ProximaNova-SemiboldItalic.otf");

	private String mName;
	private String mFontName;


	/**
	 * Both values are fixed when the constant is declared. getName returns the name, and
	 * getFontName returns the font path.
	 */
	private ProximaNovaTextStyle(String name, String fontName) {
		mName = name;
		mFontName = fontName;
	}


	@Override
	public String getFontName() {
		return mFontName;
	}

	@Override
	public String getName() {
		return mName;
	}

}
