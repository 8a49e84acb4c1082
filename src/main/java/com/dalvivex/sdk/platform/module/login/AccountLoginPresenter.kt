package com.dalvivex.sdk.platform.module.login

/** The login screens' presenter: each button's login, answered on the screen "Login.OverseaAccountLogin". */
class AccountLoginPresenter :
    FlexibleLoginPresenter<AccountLoginPresenter, FlexibleLoginModel>("Login.OverseaAccountLogin", FlexibleLoginModel())
