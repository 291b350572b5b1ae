package com.calbeza.gen6.ui
