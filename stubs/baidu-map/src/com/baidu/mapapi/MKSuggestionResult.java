/*
 * Stand-in for the Baidu map SDK's MKSuggestionResult (stubs/baidu-map): a result type the search never returns
 * here, so it holds nothing.
 */
package com.baidu.mapapi;

public class MKSuggestionResult {
}
