// Stand-in for the Baidu search SDK's MKSuggestionResult: the suggestions for one typed keyword.
package com.baidu.mapapi.search;

import java.util.List;

public class MKSuggestionResult {
	final List<MKSuggestionInfo> suggestions;

	MKSuggestionResult(List<MKSuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}
}
