/*
 * Orders BrandSortModel items by their sort letter string.
 */
package com.ixderex.view;

import com.ixderex.util.BrandSortModel;

import java.util.Comparator;

/**
 * 拼音比较器，"@"排在最前，"#"排在最后
 */
public class PinyinComparator implements Comparator<BrandSortModel> {

	@Override
	public int compare(BrandSortModel o1, BrandSortModel o2) {
		// Equal letters are tested first, so two "@" or two "#" items compare as 0. Otherwise "@"
		// vs "A" gives -1, and "B" vs "#" also gives -1.
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
