package com.selvarix.user.bean;

/**
 * 功能：搜索结果
 */
public class SearchResult {
}
