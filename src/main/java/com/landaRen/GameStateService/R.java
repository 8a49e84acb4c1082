package com.landaRen.GameStateService;

public final class R
{
    private R() {}
}
