package com.landaren.combo.extern.api

/** A module outside the SDK (an extern plug-in) that the SDK calls by method name. */
interface IComboExternInterface
