package com.elleTia;
