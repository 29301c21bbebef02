package com.landevik.rudder.view;

/**
 * 汉字转拼音工具（单例）。
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}
}
