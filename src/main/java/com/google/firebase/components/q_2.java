package com.google.firebase.components;

public final class q_2 implements registrar.ComponentRegistrar {
}
