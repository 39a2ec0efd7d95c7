package com.landaren.combo.interf

interface IFontServerModule : IComboModuleInterfaceRoot
