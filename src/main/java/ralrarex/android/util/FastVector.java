/*
 * Growable array list with public fields. elements holds size live entries in a backing array of
 * capacity slots, and each expansion adds only growth (2) slots. Index lookups go straight to the
 * array without checking size.
 */
package ralrarex.android.util;

public class FastVector<T> {
	
	public int capacity;

	public T[] elements;

	public int growth;

	public int size;
	
	/**
	 * Leaves elements null and capacity 0; the first add allocates 2 slots.
	 */
	public FastVector() {
		growth = 2;
		size = 0;
	}

	@SuppressWarnings("unchecked")
	public FastVector(int length) {
		growth = 2;
		size = 0;
		if (length > 0) {
			this.elements = (T[]) new Object[length];
			this.capacity = elements.length;
		}
	}
	
	public final T first() {
		return this.elements[0];
	}

	public final T get(int index) {
		return elements[index];
	}

	
	/**
	 * 指定したオブジェクトを配列の最後に追加。必要なら配列を拡張する。
	 * @param obj 追加するオブジェクト
	 */
	public final void add(T obj) {
		// Growth is linear, 0 to 2 to 4 to 6 slots, so appending n items copies the array about
		// n/2 times.
		if (size + 1 > capacity) {
			T[] tmpArray = (T[])new Object[capacity + growth];
			if (capacity > 0) {
				System.arraycopy(elements, 0, tmpArray, 0, capacity);
			}
			this.elements = tmpArray;
			capacity = elements.length;
		}
		elements[size++] = obj;
	}

	/**
	 * 指定したオブジェクトを指定したインデックスに挿入。必要なら配列を拡張する。
	 * @param obj 挿入するオブジェクト
	 * @param i 挿入位置
	 */
	public final void insert(T obj, int i) {
		if (size + 1 > capacity) {
			T[] tmpArray = (T[])new Object[capacity + growth];
			if (capacity > 0) {
				System.arraycopy(elements, 0, tmpArray, 0, capacity);
			}
			elements = tmpArray;
			capacity = elements.length;
		}
		// Shifts from the end so nothing is overwritten before it moves; i may range from 0 to
		// size.
		for (int j = size - 1; j >= i; j--) {
			elements[j + 1] = elements[j];
		}
		elements[i] = obj;
		size++;
	}

	/**
	 * 配列の中身を指定した配列へコピー
	 * @param pkgArray コピー先
	 */
	public final void copyTo(T[] pkgArray) {
		for (int i = 0; i < size; i++) {
			pkgArray[i] = elements[i];
		}
	}
	

	/**
	 * 指定インデックスの要素を消す
	 * @param i インデックス
	 */
	public final void removeAt(int i) {
		elements[i] = null;
		// Everything after i moves down one place, so later indices drop by one.
		for (int j = i + 1; j < size; j++) {
			elements[j - 1] = elements[j];
		}
		size--;
	}

	public final void append(T var_obj) {
		add(var_obj);
	}

	public final void clear() {
		int i;
		if (elements != null) {
			for (i = 0; i < elements.length; i++) {
				elements[i]=null;
			}
			// Drops the array as well, so the next add reallocates from 2 slots; reset instead
			// keeps the array and its references.
			elements = null;
		}
		size = 0;
		capacity = 0;
	}

	public final boolean contains(T var_obj) {
		boolean flag = false;
		for (int i = 0; i < size; i++) {
			// Matches by reference or by equals; indexOf, remove and removeElement use the same
			// rule, while the Identity variants use only ==.
			if (elements[i] == var_obj || (var_obj != null && var_obj.equals(elements[i]))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public final boolean containsIdentity(T var_obj) {
		boolean flag = false;
		for (int i = 0; i < size; i++) {
			if (elements[i] == var_obj) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public final int indexOf(T var_obj) {
		for (int i = 0; i < size; i++) {
			if (elements[i] == var_obj || (var_obj != null && var_obj.equals(elements[i]))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 要素が空かどうか
	 * @return 空ならtrue
	 */
	public final boolean isEmpty() {
		return size == 0;
	}

	public final T last() {
		// On an empty vector this indexes -1 and throws.
		return elements[size - 1];
	}

	public final void set(T element, int index) {
		// Overwrites a slot without changing size.
		elements[index] = element;
	}
	public final void reset() {
		size = 0;
	}

	public final int size() {
		return size;
	}
	
	public final boolean remove(T var_obj) {
		int index = indexOf(var_obj);
		if (index == -1) {
			return false;
		} else {
			removeAt(index);
			return true;
		}
	}
	public final int indexOfIdentity(T var_obj) {
		for (int i = 0; i < size; i++) {
			if (elements[i] == var_obj) {
				return i;
			}
		}
		return -1;
	}
	public final boolean removeIdentity(T var_obj) {
		int index = indexOfIdentity(var_obj);
		if (index == -1) {
			return false;
		} else {
			removeAt(index);
			return true;
		}
	}
	/**
	 * removeと同じ処理
	 */
	public final boolean removeElement(T var_obj) {
		return remove(var_obj);
	}
	@Override
	public String toString() {
		return super.toString() + ":size=" + capacity;
	}

	
}
