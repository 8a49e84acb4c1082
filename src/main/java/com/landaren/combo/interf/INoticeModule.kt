package com.landaren.combo.interf

/** The notice module: the game's notice pages, pop-up notice and red points. */
interface INoticeModule : IComboModuleInterfaceRoot {
    /** Gets the page's messages (URL_KEY links) of notices opened with the caller's params. */
    interface IAnnouncementHandler {
        fun onEvent(event: String)
    }

    /** Told when a notice page closes. */
    interface IAnnouncementEvent {
        fun onClose()
    }
}
