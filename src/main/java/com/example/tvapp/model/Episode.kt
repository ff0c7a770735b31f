/*
 * An episode's display title and page URL, equal when both match.
 */
package com.example.tvapp.model

data class Episode(val title: String, val url: String)
