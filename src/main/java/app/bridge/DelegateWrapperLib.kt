package app.bridge

import app.token.TokenConfig
import miuix.theme.token.MaterialToken

/** Functions of DelegateWrapper that nothing in the app calls, kept whole. */
class DelegateWrapperLib {
    /**
     * With no colors, n becomes 0 and o, p and q keep their earlier values.
     */
    fun applyThemeConfig(config: TokenConfig) {
        val tokenData: MaterialToken = delegate as MaterialToken
        tokenData.j = 1
        tokenData.k = config.baseType
        tokenData.l = config.baseValue
        tokenData.m = null
        val gradient: IntArray? = config.colors
        if (gradient != null) {
            tokenData.n = 1
            tokenData.o = gradient
            tokenData.p = config.colorMode
            tokenData.q = null
        } else {
            tokenData.n = 0
        }
    }

    /**
     * Needs at least 21 values: indices 0 to 20 are copied in order. A shorter array throws
     * ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    fun applyColorPalette(values: FloatArray) {
        val tokenData: MaterialToken = delegate as MaterialToken
        tokenData.E = 1
        tokenData.F = values[0]
        tokenData.G = values[1]
        tokenData.H = values[2]
        tokenData.I = values[3]
        tokenData.X = values[4]
        tokenData.Y = values[5]
        tokenData.Z = values[6]
        tokenData.W0 = values[7]
        tokenData.X0 = values[8]
        tokenData.Y0 = values[9]
        tokenData.Z0 = values[10]
        tokenData.a1 = values[11]
        tokenData.b1 = values[12]
        tokenData.c1 = values[13]
        tokenData.d1 = values[14]
        tokenData.e1 = values[15]
        tokenData.f1 = values[16]
        tokenData.g1 = values[17]
        tokenData.h1 = values[18]
        tokenData.i1 = values[19]
        tokenData.j1 = values[20]
    }
}
