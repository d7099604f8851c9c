/*
 * Chooses a charset name for raw scanner bytes: UTF-8 when they decode strictly as UTF-8,
 * otherwise GBK.
 */
package com.brivavio.scanner;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

class StringUtils {
	/**
	 * Returns "UTF-8" when the bytes are valid UTF-8, otherwise "GBK".
	 */
	static String guessEncoding(byte[] bytes) {
		try {
			// REPORT makes the decoder throw instead of inserting replacement characters, so one
			// bad byte sends the answer to GBK; empty input decodes fine and gives UTF-8.
			Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}
}
