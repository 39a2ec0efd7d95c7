package com.landaren.combo.interf

interface IDownloadModule : IComboModuleInterfaceRoot
