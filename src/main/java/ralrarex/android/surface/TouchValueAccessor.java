package ralrarex.android.surface;

/**
 * タッチ部品の値(スライダーの位置、選択中の項目など)を読み書きする相手です。
 * キーは部品 ID の上位 16 ビットです。
 */
public interface TouchValueAccessor
{
	/**
	 * 値を返します。
	 * @param key - キー
	 * @param defaultValue - 値がないときに返す値
	 */
	int getValue(int key, int defaultValue);

	/**
	 * 値を設定します。
	 * @param key - キー
	 * @param value - 値
	 */
	void applySetting(int key, int value);
}
