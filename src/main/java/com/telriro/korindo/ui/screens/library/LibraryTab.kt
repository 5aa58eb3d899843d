package com.telriro.korindo.ui.screens.library

// ─── TAB ENUM ─────────────────────────────────────────────────────────────────

enum class LibraryTab { BOOKMARKS, HISTORY, DOWNLOADS }
